/*
 * Tests the EntropiaGrad classifier on a 5x5 grid labelled by x+2y > 1.6. They check training
 * accuracy, off-grid points, symmetry under inverted labels, verbose output and the neuron's
 * parts. The tuning settings are static and shared, so each instance records them and the @After
 * method restores them and System.out, which keeps tests independent of run order.
 */
package valtalix;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Test;

public class EntropiaGradTest {
	//siatka 5x5 na [0,1]^2, klasa pozytywna gdy x+2y > 1.6 - zbior liniowo separowalny
	private static final double[][] DANE = new double[25][];
	private static final boolean[] KLASY = new boolean[25];
	static {
		for(int i=0; i<25; i++) {
			double x = (i/5)/4.0, y = (i%5)/4.0;
			DANE[i] = new double[]{x, y};
			// For example (0.25, 0.75) gives 0.25+1.5 = 1.75, so it is positive, while (0.5, 0.5)
			// gives 1.5, so it is negative.
			KLASY[i] = x+2*y > 1.6;
		}
	}
	//punkty spoza zbioru uczacego, po obu stronach granicy
	private static final double[][] NOWE = {{0.9, 0.9}, {0.1, 0.95}, {0.1, 0.1}, {0.9, 0.1}};
	/**
	 * Sums x+2y: 2.7 and 2.0 are above 1.6, while 0.3 and 1.1 are below it.
	 */
	private static final boolean[] NOWE_KLASY = {true, true, false, false};

	//ustawienia statyczne sa wspolne - kazdy test dostaje je z powrotem
	private final int losowe = EntropiaGrad.losoweCykle, gradientowe = EntropiaGrad.gradientoweCykle;
	/**
	 * JUnit 4 builds a fresh instance for each test, so these capture the values before that test
	 * changes them.
	 */
	private final boolean glosno = EntropiaGrad.glosno, gradient = EntropiaGrad.uczenieGradientowe;
	private final PrintStream out = System.out;

	@After
	public void przywroc() {
		EntropiaGrad.losoweCykle = losowe;
		EntropiaGrad.gradientoweCykle = gradientowe;
		EntropiaGrad.glosno = glosno;
		EntropiaGrad.uczenieGradientowe = gradient;
		System.setOut(out);
	}

	/**
	 * Counts grid points whose prediction matches klasy; a result of DANE.length means every point
	 * is right.
	 */
	private static int trafne(EntropiaGrad e, boolean[] klasy) {
		int t = 0;
		for(int i=0; i<DANE.length; i++) {
			if (e.testuj(DANE[i]) == klasy[i])
				t++;
		}
		return t;
	}

	private static boolean[] odwrocone(boolean[] klasy) {
		boolean[] res = new boolean[klasy.length];
		for(int i=0; i<klasy.length; i++) {
			res[i] = !klasy[i];
		}
		return res;
	}

	@Test
	public void uczyIKlasyfikuje() {
		EntropiaGrad e = new EntropiaGrad(0);
		e.ucz(DANE, KLASY);
		assertEquals(DANE.length, trafne(e, KLASY));
		for(int i=0; i<NOWE.length; i++) {
			assertEquals("punkt "+i, NOWE_KLASY[i], e.testuj(NOWE[i]));
		}
	}

	@Test
	public void gradientPoprawiaJednoLosowanie() {
		EntropiaGrad.losoweCykle = 1;
		EntropiaGrad.uczenieGradientowe = false;
		EntropiaGrad losowo = new EntropiaGrad(0);
		losowo.ucz(DANE, KLASY);
		// With a single random cycle and no gradient phase, the test expects at least one grid
		// point to be misclassified.
		assertTrue(trafne(losowo, KLASY) < DANE.length);
		//punkty daleko od granicy: tanh daje dokladnie +-1, a losowanie, ktore je rozdziela, ma zostac
		EntropiaGrad daleko = new EntropiaGrad(0);
		daleko.ucz(new double[][]{{-100}, {-99}, {99}, {100}}, new boolean[]{false, false, true, true});
		assertFalse(daleko.testuj(new double[]{-99}));
		assertTrue(daleko.testuj(new double[]{99}));

		EntropiaGrad.uczenieGradientowe = true;
		EntropiaGrad gradientowo = new EntropiaGrad(0);
		gradientowo.ucz(DANE, KLASY);
		assertEquals(DANE.length, trafne(gradientowo, KLASY));
	}

	@Test
	public void odwroconeKlasyDajaOdwroconeOdpowiedzi() {
		EntropiaGrad e = new EntropiaGrad(0);
		e.ucz(DANE, odwrocone(KLASY));
		assertEquals(DANE.length, trafne(e, odwrocone(KLASY)));
		for(int i=0; i<NOWE.length; i++) {
			assertEquals("punkt "+i, !NOWE_KLASY[i], e.testuj(NOWE[i]));
		}
	}

	@Test
	public void glosnoDrukujeWierszNaOcene() {
		ByteArrayOutputStream bufor = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bufor, true));
		EntropiaGrad.glosno = true;
		EntropiaGrad.losoweCykle = 3;
		EntropiaGrad.gradientoweCykle = 4;
		new EntropiaGrad(0).ucz(DANE, KLASY);
		// Expects one line per random cycle, one per gradient cycle, and one more.
		assertEquals(3+4+1, bufor.toString().split("\n").length);
	}

	@Test
	public void czesciNeuronu() {
		EntropiaGrad e = new EntropiaGrad(0);
		//(1*0.5 + 2*0.25 - 0.1) * 20
		assertEquals(18.0, e.liniowy(new double[]{1.0, 2.0}, new double[]{0.5, 0.25, 0.1}), 1e-12);
		assertEquals(Math.tanh(0.3), e.aktywacja(0.3), 1e-15);
		double h = 1e-6;
		// A central difference with h = 1e-6 has error of order h squared, so 1e-8 is a safe
		// tolerance for the derivative.
		assertEquals((e.aktywacja(0.3+h)-e.aktywacja(0.3-h))/(2*h), e.aktywacjaPrim(0.3), 1e-8);
	}
}
