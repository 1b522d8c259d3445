/*
 * Subclasses split a sentence into tokens; itokenize iterates over that same list.
 */
package dravalor;

import java.util.Iterator;
import java.util.List;

public abstract class VakyaVibhajane {
	
	public abstract List<String> vibhajane(String vakya);

	public Iterator<String> itokenize(String vakya) {
		return vibhajane(vakya).iterator();
	}
	
}
