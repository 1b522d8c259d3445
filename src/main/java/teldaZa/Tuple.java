/*
 * Generic mutable holder for three values of independent types, reachable both as public fields
 * and through getters and setters; the type parameters are only type variables.
 */
package teldaZa;

public class Tuple<Gana, Niyama, Yati> {
	public Gana gana;
	public Niyama niyama;
	public Yati yati;

	public Tuple(Gana gana, Niyama niyama, Yati yati) {
		this.gana = gana;
		this.niyama = niyama;
		this.yati = yati;
	}

	public Gana getGana() {
		return gana;
	}

	public Niyama getNiyama() {
		return niyama;
	}

	public Yati getYati() {
		return yati;
	}

	public void setGana(Gana gana) {
		this.gana = gana;
	}

	public void setNiyama(Niyama niyama) {
		this.niyama = niyama;
	}

	public void setYati(Yati yati) {
		this.yati = yati;
	}
}
