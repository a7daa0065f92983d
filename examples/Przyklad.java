import valtalix.EntropiaGrad;

//Przyklad: uczymy EntropiaGrad na punktach 2D i klasyfikujemy punkty spoza zbioru uczacego.
//Uruchomienie po zbudowaniu: java -cp target/classes examples/Przyklad.java
public class Przyklad {
	public static void main(String[] args) {
		//siatka 6x6 na [0,1]^2, klasa pozytywna powyzej prostej y = 1 - x
		int n = 36;
		double[][] dane = new double[n][];
		boolean[] klasy = new boolean[n];
		for(int i=0; i<n; i++) {
			double x = (i/6)/5.0, y = (i%6)/5.0;
			dane[i] = new double[]{x, y};
			klasy[i] = x+y > 1.0;
		}

		EntropiaGrad e = new EntropiaGrad(1);
		e.ucz(dane, klasy);

		int trafne = 0;
		for(int i=0; i<n; i++) {
			if (e.testuj(dane[i]) == klasy[i])
				trafne++;
		}
		System.out.println("Zbior uczacy: "+trafne+"/"+n+" poprawnie");

		double[][] nowe = {{0.05, 0.1}, {0.3, 0.4}, {0.1, 0.7}, {0.7, 0.75}, {0.95, 0.9}, {0.3, 0.95}};
		for(double[] p : nowe) {
			System.out.format("(%.2f, %.2f) -> %s (x+y = %.2f)%n", p[0], p[1],
				e.testuj(p) ? "pozytywna" : "negatywna", p[0]+p[1]);
		}
	}
}
