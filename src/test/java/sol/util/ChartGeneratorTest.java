/*
 * Checks that ChartGenerator renders charts as JPEG bytes of the requested pixel size. One test
 * builds its chart from a ResultSetMap with series, category and value columns. Another builds
 * charts from JFreeChart category and pie datasets for each drawn type. A third expects null for a
 * type that is not drawn. Every result is decoded back with ImageIO, so the size check measures
 * the real image and not only a non-null array.
 */
package sol.util;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.HashMap;

import javax.imageio.ImageIO;

import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.junit.Test;

import sol.dao.ResultSetMap;

public class ChartGeneratorTest {

	/**
	 * The bytes must decode as an image: ImageIO.read gives null for unreadable bytes, so getWidth
	 * would throw and the test would fail there.
	 */
	private static void assertJpeg(byte[] jpeg, int width, int height) throws Exception {
		assertNotNull(jpeg);
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(jpeg));
		assertEquals(width, image.getWidth());
		assertEquals(height, image.getHeight());
	}

	/**
	 * The keys must match the column names the bar chart test passes, SERIE, MES and VALOR, or the
	 * chart finds no data.
	 */
	private static void add(ResultSetMap rsm, String serie, String mes, float valor) {
		HashMap<String, Object> register = new HashMap<String, Object>();
		register.put("SERIE", serie);
		register.put("MES", mes);
		register.put("VALOR", valor);
		rsm.addRegister(register);
	}

	@Test
	public void generateBarChartDrawsTheSeriesOfAResultSetMap() throws Exception {
		ResultSetMap rsm = new ResultSetMap();
		add(rsm, "2025", "jan", 10);
		add(rsm, "2025", "fev", 12);
		add(rsm, "2026", "jan", 14);
		// The three rows make two series, 2025 with jan and fev and 2026 with jan only; the call
		// passes no size, so 400 by 300 is the size generateBarChart picks itself.
		assertJpeg(ChartGenerator.generateBarChart(rsm, "SERIE", "MES", "VALOR"), 400, 300);
	}

	@Test
	public void generateChartDrawsEachTypeAtTheAskedSize() throws Exception {
		DefaultCategoryDataset categories = new DefaultCategoryDataset();
		categories.addValue(1, "a", "x");
		categories.addValue(2, "b", "y");
		DefaultPieDataset pie = new DefaultPieDataset();
		pie.setValue("x", 30);
		pie.setValue("y", 70);
		// The same dataset and arguments are drawn as bar, line and area, and each must come out
		// at the asked 320 by 200.
		int[] types = {ChartGenerator._BARRA, ChartGenerator._LINHA, ChartGenerator._AREA};
		for (int type : types)
			assertJpeg(ChartGenerator.generateChart(type, categories, "T", "S", "X", 1, "Y", 1, 1, 14, 3, 14, false, 320, 200, false), 320, 200);
		assertJpeg(ChartGenerator.generateChart(ChartGenerator._BARRA, categories, "T", null, "X", 2, "Y", 2, 0, 6, 2, 6, true, 300, 200, false), 300, 200);
		assertJpeg(ChartGenerator.generateChart(ChartGenerator._PIZZA, pie, "T", null, null, 0, null, 0, 0, 10, 4, 10, false, 250, 250, false), 250, 250);
		assertJpeg(ChartGenerator.generateChart(ChartGenerator._PIZZA, pie, "T", null, null, 0, null, 0, 0, 12, 1, 12, true, 250, 250, true), 250, 250);
	}

	@Test
	public void generateChartOfATypeItDoesNotDrawGivesNull() {
		// An empty dataset of the radar type must give null rather than throw.
		assertNull(ChartGenerator.generateChart(ChartGenerator._RADAR, new DefaultCategoryDataset(), "T", null, null, 0, null, 0, 0, 0, 0, 0, false, 100, 100, false));
	}

}
