package dravalor;

import java.util.ArrayList;
import java.util.List;

public class Padagalu extends VakyaVibhajane {


	@Override
	public List<String> vibhajane(String vakya) {
		List<String> padamaale = new ArrayList<>();
		// Leading whitespace gives an empty first token, and empty tokens are not added as words.
		for (String pada : vakya.split("\\s+|\n")) {
			if (!pada.isEmpty()) {
				padamaale.add(pada);
			}
		}
		return padamaale;
	}
}
