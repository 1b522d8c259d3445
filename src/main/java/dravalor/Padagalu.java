package dravalor;

import java.util.ArrayList;
import java.util.List;

public class Padagalu extends VakyaVibhajane {


	@Override
	public List<String> vibhajane(String vakya) {
		List<String> padamaale = new ArrayList<>();
		// Leading whitespace gives an empty first word, and trailing empty strings are dropped.
		for (String pada : vakya.split("\\s+|\n")) {
			padamaale.add(pada);
		}
		return padamaale;
	}
}
