/*
 * Maps a Kannada word to a related form using two JSON dictionaries read from the data folder of
 * the working directory on every call. getTatsamaTadbhava runs both lookups and prefers the
 * getTadbhava result, falling back to getMoolaPada. Each lookup tries the ಸಂಸ್ಕೃತ section before
 * the ಹಳೆಗನ್ನಡ section. It yields an empty string when the word is in neither section or the file
 * cannot be read.
 */
package dravalor;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;

public class tatsamaTadbhava {
	
	public String getTatsamaTadbhava(String pada){		
		String tadbhava = getTadbhava(pada);
		// Both files are read even when the first lookup already succeeded.
		String tatsama = getMoolaPada(pada);
		if (!tadbhava.equals("")) {
			return tadbhava;
		} else
			return tatsama;
	}

	public String getTadbhava(String pada) {
		String tadbhava = "";
		String location = new String("data/tatsamaTadbhava.json");


		try {
			// The file is parsed afresh on every call. A missing section key makes getJSONObject
			// throw JSONException, which is unchecked and not caught here.
			String jsonTxt = new String(Files.readAllBytes(Paths.get(location)), StandardCharsets.UTF_8);
			JSONObject json = new JSONObject(jsonTxt);
			// try sankrta
			if (json.getJSONObject("ಸಂಸ್ಕೃತ").has(pada)) {
				tadbhava = json.getJSONObject("ಸಂಸ್ಕೃತ").getString(pada);
			} else 
				if (json.getJSONObject("ಹಳೆಗನ್ನಡ").has(pada)) {
				// try halegannada
				tadbhava = json.getJSONObject("ಹಳೆಗನ್ನಡ").getString(pada);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return tadbhava;
	}
	public String getMoolaPada(String pada) {
		String tatsama = "";
		String location = new String("data/tadbhavaTatsama.json"); 

		try {
			String jsonTxt = new String(Files.readAllBytes(Paths.get(location)), StandardCharsets.UTF_8);
			JSONObject json = new JSONObject(jsonTxt);
			if (json.getJSONObject("ಸಂಸ್ಕೃತ").has(pada)) {
				tatsama = json.getJSONObject("ಸಂಸ್ಕೃತ").getString(pada);
			} else  if (json.getJSONObject("ಹಳೆಗನ್ನಡ").has(pada)) {
				tatsama = json.getJSONObject("ಹಳೆಗನ್ನಡ").getString(pada);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return tatsama;
	}


}
