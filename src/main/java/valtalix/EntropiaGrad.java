package valtalix;

import java.util.Random;

public class EntropiaGrad {
	private int dim;

	private double[][] dane;
	private double[] klasy;
	private int[] idx; //klasy.length

	//wspolzedne*wagi i pierwsza warstwa nie ma znaczenia
	private double[] wagi, bWagi; //dim+1
	private double bOc;

	public static int losoweCykle = 1000, gradientoweCykle = 1000;

	public static boolean glosno = false;

	private double mnoznik = 20.0;

	public static boolean uczenieGradientowe = true;

	private Random r;

	public EntropiaGrad(int seed) {
		r = new Random(seed);
	}

	public void ucz(double[][] dane, boolean[] kl) {
		this.dane = dane;
		this.klasy = new double[kl.length];
		this.idx = new int[kl.length];
		for(int i=0; i<kl.length; i++) {
			this.klasy[i] = kl[i]?1.0:-1.0;
			this.idx[i] = kl[i]?1:0;
		}
		// Requires non-empty dane with rows of equal length.
		dim = this.dane[0].length;

		uczLosowo();
		if (uczenieGradientowe) {
			uczGradient();
		}
		// Negating every weight, bias included, flips the sign of each tanh output, so both
		// orientations are scored by class-balanced MSE and the lower one is kept.
		double MSEp = ocenRozwiazanieWDelta();
		odwrocWagi();
		double MSEn = ocenRozwiazanieWDelta();
		if (MSEn > MSEp) {
			//minimum to rozwiazanie pierwotne
			odwrocWagi();
		}
		//teraz wywolajmy raz jeszcze ocenRozwiazanieEntropia zeby ustawic prawdopodobienstwa
		ocenRozwiazanieEntropia();
	}

	private void losujWagi() {
		for(int i=0; i<wagi.length; i++) {
			wagi[i] = (r.nextDouble()*2.0-1.0);
		}
	}

	private void zapiszWagi() {
		for(int i=0; i<wagi.length; i++) {
			bWagi[i] = wagi[i];
		}
	}

	private void przywrocWagi() {
		for(int i=0; i<wagi.length; i++) {
			wagi[i] = bWagi[i];
		}
	}

	private void odwrocWagi() {
		for(int i=0; i<wagi.length; i++) {
			wagi[i] = -wagi[i];
		}
	}

	private void uczLosowo() {
		wagi = new double[dim+1];
		bWagi = new double[dim+1];
		// bWagi starts all zero and bOc infinite, so the first draw with a finite score replaces
		// them.
		zapiszWagi();
		bOc = Double.POSITIVE_INFINITY;
		for(int i=0; i<losoweCykle; i++) {
			losujWagi();
			double oc = ocenRozwiazanieEntropia();
			if (oc < bOc) {
				zapiszWagi();
				bOc = oc;
			}
		}
		przywrocWagi();
	}


	
	private void uczGradient() {
		final double initBeta = 10.0;
		double beta = initBeta;

		for(int i=0; i<gradientoweCykle; i++) {
			// Every step starts from the best weights so far, so a rejected step is discarded.
			przywrocWagi();

			//wyliczamy count - kiedy klasa jest negatywna info ze dla sieci jest pozytywna i licza sie inaczej
			double p = 0.0, n = 0.0, I = dane.length;
			//info of positive & negative after seeing training vector x
			double fp = 0.0, fn = 0.0, fi = 0.0;
			double[] gxp = new double[wagi.length], gxn = new double[wagi.length], gxi = new double[wagi.length];
			for(int d=0; d<dane.length; d++) {
				double l = liniowy(dane[d], wagi);
				double f = aktywacja(l);
				double g = aktywacjaPrim(l);

				if (klasy[d] > 0)
					p += 1.0;
				else
					n += 1.0;

				fi += f;
				if (klasy[d] > 0)
					fp += f;
				else
					fn += f;

				for(int w=0; w<wagi.length; w++) {
					// The last weight is the bias with input -1, matching the subtraction in
					// liniowy.
					double xw = (w==wagi.length-1)?(-1.0):dane[d][w]; //uwzgledniamy x0=-1 f. bias
					gxi[w] += g*xw;
					if (klasy[d] > 0)
						gxp[w] += g*xw;
					else
						gxn[w] += g*xw;
				}
			}

			//liczymy info of positive, negative for network after seeing x
			double gEppL = 0.5*fp+0.5*p;
			// A non-positive argument gives -1 instead of a log, so the factor (L+1.0) becomes
			// zero and that term drops out of the gradient.
			gEppL = (gEppL>0)?Math.log(gEppL):-1.0;

			double gEpnL = 0.5*fn+0.5*n;
			gEpnL = (gEpnL>0)?Math.log(gEpnL):-1.0;

			//TODO: sprawdzic
			double gEpkL = 0.5*fi+0.5*I;
			gEpkL = (gEpkL>0)?Math.log(gEpkL):-1.0;

			// Since f is in (-1,1), 0.5*p-0.5*fp sums (1-f)/2 over positive samples, the mass the
			// network calls negative.
			double gEnpL = 0.5*p-0.5*fp;
			gEnpL = (gEnpL>0)?Math.log(gEnpL):-1.0;

			double gEnnL = 0.5*n-0.5*fn;
			gEnnL = (gEnnL>0)?Math.log(gEnnL):-1.0;

			//TODO: sprawdzic
			double gEnkL = 0.5*I-0.5*fi;
			gEnkL = (gEnkL>0)?Math.log(gEnkL):-1.0;

			//liczymy obie entropie
			for(int w=0; w<wagi.length; w++) {
				//dla rozkladu
				double gEpp = 0.5*gxp[w]*(gEppL+1.0);
				double gEpn = 0.5*gxn[w]*(gEpnL+1.0);

				//TODO: sprawdzic
				double gEpk = 0.5*gxi[w]*(gEpkL+1.0);

				//tutaj pewien hack - iterujemy sie po ujemnych wartoscaj gEp i dla kazdej elementu sumowanego zmieniamy znak...
				double gEp = -(gEpp+gEpn-gEpk)/I;

				double gEnp = -0.5*gxp[w]*(gEnpL+1.0);
				double gEnn = -0.5*gxn[w]*(gEnnL+1.0);

				//TODO: sprawdzic
				double gEnk = -0.5*gxi[w]*(gEnkL+1.0);

				//tutaj pewien hack - iterujemy sie po ujemnych wartoscaj gEn i dla kazdej elementu sumowanego zmieniamy znak...
				double gEn = -(gEnp+gEnn-gEnk)/I;

				//podziale miedzy wannabe-N i P zbudowany jest z dwoch skladowych: wannabe-N + wannabe-P
				double delta = gEp + gEn;
				delta *= beta;
				wagi[w] -= delta;
			}
			double oc = ocenRozwiazanieEntropia();
			// An improvement resets the step to 10. Each failure halves it, so after 10 failures
			// beta is about 0.0098.
			if (oc < bOc) {
				zapiszWagi();
				bOc = oc;
				beta = initBeta;
			} else {
				beta *= 0.5;
			}
		}
		przywrocWagi();
	}

	private double ocenRozwiazanieWDelta() {
		double MSE = 0.0;

		int[] cnt = new int[2];
		for(int i=0; i<dane.length; i++) {
			cnt[idx[i]]++;
		}

		for(int i=0; i<dane.length; i++) {
			double[] wektor = dane[i];
			double p = testujSmooth(wektor); //p == 1 => wannabe-POS
			double mse = (klasy[i]-p)*(klasy[i]-p);
			// Dividing by the class count gives each class equal weight. Only classes that occur
			// are indexed, so no count here is zero.
			MSE += (mse/cnt[idx[i]]);
		}

		return MSE;
	}

	private double ocenRozwiazanieEntropia() {
		//dla kazdej klasy
		double[] pp = new double[2], pn = new double[2], cnt = new double[2], dct = new double[2];
		//accP - liczba poprawnych
		int accP = 0, accN = 0;
		double n = dane.length;

		for(int i=0; i<dane.length; i++) {
			double[] wektor = dane[i];
			double p = testujSmooth(wektor); //p == 1 => wannabe-POS
			int idx = this.idx[i];

			//Klasy sietki sa do miejsc dzieki temu :)
			pp[idx] += (p+1.0)*0.5;
			pn[idx] += (1.0-p)*0.5;

			dct[1] += (p+1.0)*0.5;
			dct[0] += (1.0-p)*0.5;

			if (p*klasy[i] > 0)
				accP++;
			else
				accN++;

			cnt[idx] += 1.0;
		}

		//TODO: sprawdzic
		double sep = -(xlogx(pp[1])+xlogx(pp[0])-xlogx(dct[1]))/n;
		double sen = -(xlogx(pn[1])+xlogx(pn[0])-xlogx(dct[0]))/n;

		double sig = sep+sen;

		//konczymy normalizowac pp, pn
		for(int i=0; i<2; i++) {
			pp[i] /= dct[1];
			pn[i] /= dct[0];
		}

		double ep = -xlogx(pp[0])-xlogx(pp[1]);
		double en = -xlogx(pn[0])-xlogx(pn[1]);

		//MSE
		double mse = ocenRozwiazanieWDelta();

		//informacja wzajemna
		double ig = (dct[1]/n)*ep+(dct[0]/n)*en;

		if (glosno) {
			System.out.format("%7.3f %7.3f %7.3f %7.3f %7.3f %7.3f %7.3f %7.3f %7.3f %d %d\n",
				pp[0], pn[0], pp[1], pn[1], ep, en, ig, sig, mse, accP, accN
			);
		}

		final double EPS = 1e-5;
		double delta = Math.abs(sig-ig);
		if (delta > EPS) {
			System.err.println("BLAD SIG: "+delta+". Przerywam!");
			System.exit(0);
		}

		return ig;
	}

	//x*log(x) z granica 0 dla x=0 - nasycony tanh daje klasie mase dokladnie 0 (takze 0/0 po normalizacji)
	private static double xlogx(double x) {
		return (x>0)?x*Math.log(x):0.0;
	}

	private double testujSmooth(double[] dane) {
		double l = liniowy(dane, wagi);
		return aktywacja(l);
	}

	public boolean testuj(double[] dane) {
		//TODO: tak samo jak smooth, ale nie trzeba bylo liczyc sumy do
		//sigmoidalnej transformaty - gdyby jej nie bylo, progowa dalaby tyle samo
		return testujSmooth(dane) >= 0.0;
	}

	//BIAS UWZGLEDNIANY
	public double liniowy(double[] cechy, double[] wagi) {
		double res = 0.0;
		for(int i=0; i<cechy.length; i++) { //wagi.length=cechy.length+1 - uwzgledniamy bias
			res += cechy[i]*wagi[i];
		}
		res -= wagi[cechy.length];
		// mnoznik steepens tanh. A raw sum of 0.1 gives tanh(2)≈0.964.
		return res*mnoznik;
	}

	public double aktywacja(double liniowy) {
		return Math.tanh(liniowy);
	}

	public double aktywacjaPrim(double liniowy) {
		return 1.0-Math.tanh(liniowy)*Math.tanh(liniowy);
	}
}
