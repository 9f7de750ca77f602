package jbcl.calc.numeric;

import jbcl.calc.numeric.functions.FourierSeries;
import jbcl.calc.numeric.functions.FourierSeries2D;

/**
 * Fast Fourier Transform functions (one and two dimensional, forward and backward).
 */
public class FFT
{
	/**
	 * &quot;Forward&quot; transform
	 * @param inRe Real parts of input values
	 * @param inIm Imaginary parts of input values
	 * @param outRe Real parts of values obtained by the FFT forward transform
	 * @param outIm Imaginary parts of values obtained by the FFT forward transform
	 */
	public static void fft(double[] inRe, double[] inIm, double[] outRe, double[] outIm)
	{
		// Copies outIm.length values, so both inputs and outRe must be at least that long.
		for (int i=0; i<outIm.length; i++) {
			outRe[i] = inRe[i];
			outIm[i] = inIm[i];
		}
		fftInPlace(outRe, outIm);
	} 
	
	/**
	 * &quot;Forward&quot; transform resulting in a trigonometric polynomial
	 * @param inRe Real parts of input values
	 * @param inIm Imaginary parts of input values
	 * @return Fourier coefficients
	 */
	public static FourierSeries fftPolynomial(double[] inRe, double[] inIm)
	{
		int N = inRe.length;
		double[] outRe = new double[N], outIm = new double[N];
		for (int i=0; i<N; i++) {
			outRe[i] = inRe[i];
			outIm[i] = inIm[i];
		}
		fftInPlace(outRe, outIm);
		double[] b = new double[N/2+1], a = new double[N/2+1];
		// The constant term is scaled by 2/N, while the other terms use 1/N.
		a[0] = outRe[0] * 2 / N;
		for (int k = 1; k <= N/2; ++k)
		{
			// Sums the conjugate-symmetric pair. With N = 8 and k = 4, both indices are 4 and the
			// term is taken once, so a[4] = outRe[4]/8.
			a[k] = (outRe[k] + outRe[N-k]) / (k == N-k ? 2*N : N);
			b[k] = (-outIm[k] + outIm[N-k]) / N;	
		}
		return new FourierSeries(2*Math.PI, a[0], b, a);
	}

	/**
	 * &quot;Forward&quot; transform 2D
	 * @param inRe Real parts of input values
	 * @param inIm Imaginary parts of input values
	 * @param outRe Real parts of values obtained by the FFT forward transform
	 * @param outIm Imaginary parts of values obtained by the FFT forward transform
	 */
	public static void fft(double[][] inRe, double[][] inIm, double[][] outRe, double[][] outIm)
	{
		int N = inRe.length;
		for (int i=0; i<N; i++) 
		{
			for (int j=0; j<N; j++) 
			{
				outRe[i][j] = inRe[i][j];
				outIm[i][j] = inIm[i][j];
			}
		}
		fftInPlace(outRe, outIm);
	} 

	/**
	 * &quot;Forward&quot; transform resulting in a trigonometric polynomial
	 * @param inRe Real parts of input values
	 * @param inIm Imaginary parts of input values
	 * @return Fourier coefficients
	 */
	public static FourierSeries2D fftPolynomial(double[][] inRe, double[][] inIm)
	{
		int N = inRe.length;
		double[][] re = new double[N][N];
		double[][] im = new double[N][N];
		for (int x = 0; x < N; ++x) 
		{
			for (int y = 0; y < N; ++y) 
			{
				re[x][y] = inRe[x][y];
				im[x][y] = inIm[x][y];
			}
		}
		fftInPlace(re, im);
		int M = N/2;
		double P = N*N;
		double[][] aa = new double[M+1][M+1];
		double[][] ab = new double[M+1][M+1];
		double[][] ba = new double[M+1][M+1];
		double[][] bb = new double[M+1][M+1];
		aa[0][0] = re[0][0] / P;
		for (int k = 1; k <= M; ++k) {
			ab[k][0] = (-im[k][0] + im[N-k][0]) / P;
			ba[0][k] = (-im[0][k] + im[0][N-k]) / P;
			aa[0][k] = (re[0][k] + re[0][N-k]) / P;
			aa[k][0] = (re[k][0] + re[N-k][0]) / P;
			for (int l = 1; l <= M; ++l) 
			{
				bb[k][l] = (-re[k][l] + re[N-k][l] + re[k][N-l] - re[N-k][N-l]) / P;
				ab[k][l] = (-im[k][l] + im[N-k][l] - im[k][N-l] + im[N-k][N-l]) / P;
				ba[k][l] = (-im[k][l] - im[N-k][l] + im[k][N-l] + im[N-k][N-l]) / P;
				aa[k][l] = (re[k][l] + re[N-k][l] + re[k][N-l] + re[N-k][N-l]) / P;
			}
		}
		// At k = M (or l = M) the indices k and N-k coincide, so that term was summed twice
		for (int k = 0; k <= M && M > 0; ++k) {
			aa[M][k] /= 2; ab[M][k] /= 2; ba[M][k] /= 2; bb[M][k] /= 2;
			aa[k][M] /= 2; ab[k][M] /= 2; ba[k][M] /= 2; bb[k][M] /= 2;
		}
		return new FourierSeries2D(2*Math.PI, bb, ab, ba, aa);
	}

	/**
	 * The two dimensional version 
	 * @param xps Array of x input points
	 * @param xpsIm Array of imaginary parts of the input points
	 */
	public static void fftInPlace(double[][] xps, double[][] xpsIm)
	{
		int N = xps.length;
		// Integer.highestOneBit(N) equals N only for a power of two.
		if (Integer.highestOneBit(N) != N)
			throw new RuntimeException("Number of points in X direction is not a power of 2");
		// This checks only the row count of xpsIm. Every row of both arrays must also be N long,
		// because the transpose treats the data as N by N.
		if (Integer.highestOneBit(xpsIm.length) != N)
			throw new RuntimeException("Number of points in Y direction is not a power of 2");

		for (int x = 0; x < N; ++x) {
			// Apply 1D fft to every row
			fftInPlace(xps[x], xpsIm[x]);
		}
		// Transposing lets the column transforms reuse the 1D row routine.
		double[][] tmpRe = new double[N][N], tmpIm = new double[N][N];
		for (int x = 0; x < N; ++x) {
			for (int y = 0; y < N; ++y) {
				tmpRe[y][x] = xps[x][y];
				tmpIm[y][x] = xpsIm[x][y];
			}
		}
		for (int y = 0; y < N; ++y) {
			fftInPlace(tmpRe[y], tmpIm[y]);
		}
		for (int x = 0; x < N; ++x) {
			for (int y = 0; y < N; ++y) {
				xps[x][y] = tmpRe[y][x];
				xpsIm[x][y] = tmpIm[y][x];
			}
		}
	}

	/**
	 * Compute the Fast Fourier Transform of 
	 * xps which are the x points of the signal and xpsIm which are 
	 * the imaginary parts of the input sequence, if it exists, o.w.
	 * 0.0
	 * 
	 * @param xps
	 * @param xpsIm
	 */
	public static void fftInPlace(double[] xps, double[] xpsIm)
	{
		int N = xps.length;
		if (Integer.highestOneBit(N) != N)
			throw new RuntimeException("N is not a power of 2");
		
		// With N = 8 there are 28 leading zeros, so nBits = 29 and reverse(k) >>> 29 reverses the
		// low 3 bits. For example, 1 becomes 4.
		int nBits = 1 + Integer.numberOfLeadingZeros(N);

		double tmp, tmpIm;
		int inv;
		for (int k = 0; k < N; ++k)
		{ // reverse the bits
			inv = Integer.reverse(k) >>> nBits;
			// Swapping only when inv > k exchanges each pair once; otherwise the second swap would
			// undo the first.
			if (inv > k)
			{
				tmp = xps[inv]; tmpIm = xpsIm[inv];
				xps[inv] = xps[k]; xpsIm[inv] = xpsIm[k];
				xps[k] = tmp; xpsIm[k] = tmpIm;
			}
		}

		// Butterfly span doubles each stage: 2, 4, ..., N.
		for (int lgn = 2; lgn <= N; lgn += lgn)
		{
			for (int eo = 0; eo < lgn/2; ++eo)
			{
				// The twiddle is exp(-2πi·eo/lgn); the negative sign makes this the forward
				// transform.
				double w = -2*eo*Math.PI/lgn;
				double wc = Math.cos(w);
				double ws = Math.sin(w);
				for (int j = 0; j < N/lgn; ++j)
				{
					// ore and oim hold the twiddle multiplied by the upper half element.
					double ore = wc*xps[j*lgn+eo+lgn/2] - ws*xpsIm[j*lgn+eo+lgn/2];
					double oim = wc*xpsIm[j*lgn+eo+lgn/2] + ws*xps[j*lgn+eo+lgn/2];
					// The upper slot is written first, from the lower slot's old value; swapping
					// these two updates would change the result.
					xps[j*lgn+eo+lgn/2] = xps[j*lgn+eo] - ore;
					xpsIm[j*lgn+eo+lgn/2] = xpsIm[j*lgn+eo] - oim;
					xps[j*lgn+eo] += ore;
					xpsIm[j*lgn+eo] += oim;
				}
			}
		}
	}

	/**
	 * Computes the inverse fft (ifft) of a data sequence. Calls FFT.fftInPlace
	 * with the complex conjugate of the data sequence and scales the result

	 * @param xps Real parts of input values / points
	 * @param xpsIm Imaginary parts of input values / points
	 * @param results Transformed values to be placed here
	 * @param resultsIm Imaginary parts of transformed values to be placed here
	 */
	public static void fftBackward(double[] xps, double[] xpsIm, double[] results, double[] resultsIm) {
		int N = xps.length;
		for (int i=0; i<N; i++) {
			results[i] = xps[i];
			// The inverse is computed as conj(fft(conj(x)))/N: the input is conjugated here and
			// the output below.
			resultsIm[i] = -xpsIm[i];
		}
		fftInPlace(results, resultsIm);
		for (int i=0; i<N; i++) {
			results[i] /= N;
			resultsIm[i] = -resultsIm[i] / N;
		}
	}
	
	/**
	 * Computes a 2D inverse fft (ifft) of a data sequence. Calls FFT.fftInPlace
	 * with the complex conjugate of the data sequence and scales the result

	 * @param xps Real parts of input values / points
	 * @param xpsIm Imaginary parts of input values / points
	 * @param results Transformed values to be placed here
	 * @param resultsIm Imaginary parts of transformed values to be placed here
	 */
	public static void fftBackward(double[][] xps, double[][] xpsIm, 
			double[][] results, double[][] resultsIm) 
	{
		int N = xps.length;
		// Scaling by N*N assumes a square N by N grid.
		double P = xps.length * xps.length;
		for (int i=0; i<N; i++) 
		{
			for (int j=0; j<N; j++) 
			{
				results[i][j] = xps[i][j];
				resultsIm[i][j] = -xpsIm[i][j];
			}
		}
		fftInPlace(results, resultsIm);
		for (int i=0; i<N; i++) 
		{
			for (int j=0; j<N; j++) 
			{
				results[i][j] /= P;
				resultsIm[i][j] = -resultsIm[i][j] / P;
			}
		}
	}

}
