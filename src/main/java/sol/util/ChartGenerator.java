/*
 * Renders a chart with JFreeChart and returns it as JPEG bytes. generateChart first turns bit-flag
 * legend and tooltip options into label patterns. It then builds and styles a bar, line, pie or
 * area chart, adds a legend if asked, and writes the image at the requested size. It returns null
 * if any step throws. generateBarChart fills a category dataset from the rows of a ResultSetMap
 * and passes it to generateChart with fixed layout settings.
 */
package sol.util;

import java.awt.Color;
import java.awt.Dimension;
import java.io.ByteArrayOutputStream;
import java.text.NumberFormat;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.block.BlockBorder;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.labels.StandardCategorySeriesLabelGenerator;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.PiePlot3D;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.Dataset;
import org.jfree.data.general.PieDataset;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.RectangleInsets;
import org.jfree.util.Rotation;

import sol.dao.ResultSetMap;

public class ChartGenerator {
	
	/**
	 * Chart type codes: each value is the index of its name in tipoGrafico, so _BARRA (0) is
	 * "Barras". generateChart styles only codes 0, 1, 2 and 4; any other code takes its final
	 * branch.
	 */
	public static final int _BARRA = 0;
	public static final int _LINHA = 1;
	public static final int _PIZZA = 2;
	public static final int _DISPERSAO = 3;
	public static final int _AREA = 4;
	public static final int _ROSCA = 5;
	public static final int _RADAR = 6;
	public static final int _SUPERFICIE = 7;
	public static final int _BOLHA = 8;
	/**
	 * Thirteen display names, more than the nine type constants, so entries from index 9 onward
	 * have no matching constant.
	 */
	public static final String[] tipoGrafico = {"Barras", "Linha", "Pizza", "Dispersão", "Área",
	                          "Rosca", "Radar", "Superfície", "Bolhas", "Ações", "Cilindro", "Cone", "Pirâmide"};
	/**
	 * Subtype names per chart type, by the same index: the rows for bars and lines hold three
	 * names each, and the third row holds one empty string.
	 */
	public static final String[][] subtipoGrafico = {{"Colunas Agrupadas", "Colunas empilhadas", "Colunas empilhadas - 100%"},
	                                                 {"Linhas normais", "Linhas com empilhadas", "Linhas empilhadas 100%"},
	                                                 {""}};
	
	/**
	 * legendContent and tooltipContent are sums of flags: 8 percentage, 4 value, 2 category. Any
	 * value above zero turns the feature on, even 1, which sets no flag. chartOrient 1 means
	 * horizontal and anything else vertical. Axis orientations 1 to 4 select the rotated label
	 * settings below; any other value keeps the defaults.
	 */
	public static byte[] generateChart(int chartType, Dataset dataset, String title, String subTitle, String categoryAxisLabel, int categoryAxisOrientation, String valueAxisLabel, int valueAxisOrientation, int chartOrient, int legendContent, int legendPosition, int tooltipContent, boolean is3D, int width, int height, boolean foregroundTransparent)	{
		PlotOrientation orientation = chartOrient==1 ? PlotOrientation.HORIZONTAL : PlotOrientation.VERTICAL;
		// Pie section label patterns use {0} for the key, {1} for the value and {2} for the
		// percentage.
		String maskCategoria = "{0}", maskValor = "{1}", maskPerc = "{2}";
		// Formatação da legenda
		boolean showLegend = legendContent > 0, legendCategoria = false, legendValor = false, legendPorcentagem = false;
		String dsLegend = "";
		// Flags are removed from the highest down, and each single flag overwrites dsLegend. Every
		// pair and the triple is then rebuilt below. Example: 6 removes 4 (value) and then 2
		// (category), giving "{0} - {1}". Values of 16 or more set all three flags, since 16
		// becomes 8, then 4, then 2.
		if(legendContent>=8)  {legendContent-=8; legendPorcentagem = true; dsLegend = maskPerc;}
		if(legendContent>=4)  {legendContent-=4; legendValor = true;       dsLegend = maskValor;}
		if(legendContent>=2)  {legendContent-=2; legendCategoria = true;   dsLegend = maskCategoria;}
		if(legendCategoria && legendValor && legendPorcentagem) dsLegend = maskCategoria + " - " + maskValor + " (" + maskPerc + ")";
		else if(legendCategoria && legendValor)     dsLegend = maskCategoria + " - " + maskValor;
		else if(legendCategoria && legendPorcentagem)     dsLegend = maskCategoria + " - (" + maskPerc + ")";
		else if(legendValor && legendPorcentagem)   dsLegend = maskValor + " - " + maskPerc;
		// Bar and line legends always show the series name, whatever flags were chosen, because
		// the series label generator gives {0} as the series name.
		if(chartType==_BARRA || chartType==_LINHA)  dsLegend = "{0}";
		// Legend edge: 2 is top, 3 right and 4 left; any other value leaves it at the bottom.
		RectangleEdge legendPos = RectangleEdge.BOTTOM;
		if(legendPosition==2)  legendPos = RectangleEdge.TOP;
		else if(legendPosition==3) legendPos = RectangleEdge.RIGHT;
		else if(legendPosition==4) legendPos = RectangleEdge.LEFT;
		// Formatação do tooltip
		maskCategoria = chartType==_PIZZA ? "{0}" : "{1}";
		// Category item labels give {0} for the series, so category, value and percentage move up
		// one placeholder, to {1}, {2} and {3}; pie keeps {0}, {1} and {2}.
		maskValor     = chartType==_PIZZA ? "{1}" : "{2}";
		maskPerc   	  = chartType==_PIZZA ? "{2}" : "{3}";
		String dsTooltip = "";
		boolean showTooltip = tooltipContent > 0, tooltipCategoria = false, tooltipValor = false, tooltipPorcentagem = false;
		// The percentage flag counts only for pie charts, but the 8 bit still sets the pattern. On
		// a bar chart 8 alone gives "{3}", while 12 is reduced to value only and gives "{2}".
		if(tooltipContent>=8) {tooltipContent-=8; tooltipPorcentagem = (chartType==_PIZZA); dsTooltip = maskPerc;}
		if(tooltipContent>=4) {tooltipContent-=4; tooltipValor = true;     dsTooltip = maskValor;}
		if(tooltipContent>=2) {tooltipContent-=2; tooltipCategoria = true; dsTooltip = maskCategoria;}
		if(tooltipCategoria && tooltipValor && tooltipPorcentagem)	dsTooltip = maskCategoria + " - " + maskValor + " (" + maskPerc + ")";
		else if(tooltipCategoria && tooltipValor)     dsTooltip = maskCategoria + " - " + maskValor;
		else if(tooltipCategoria && tooltipPorcentagem)     dsTooltip = maskCategoria + " - (" + maskPerc + ")";
		else if(tooltipValor && tooltipPorcentagem)   dsTooltip = maskValor + " - " + maskPerc;
		try 	{
			JFreeChart chart;
			if(chartType==_BARRA) {
				// The factory is asked for no legend because a LegendTitle is added after styling.
				// showTooltip switches on both tooltips and the item labels drawn on the bars.
				chart = !is3D ? ChartFactory.createBarChart(title, categoryAxisLabel, valueAxisLabel, (CategoryDataset)dataset, orientation, false, showTooltip, false) : ChartFactory.createBarChart3D(title, categoryAxisLabel, valueAxisLabel, (CategoryDataset)dataset, orientation, false, showTooltip, false);
				chart.setBackgroundPaint(Color.white);
				CategoryPlot categoryplot = (CategoryPlot) chart.getPlot();
				categoryplot.setBackgroundPaint(Color.lightGray);
				categoryplot.setDomainGridlinePaint(Color.white);
				categoryplot.setDomainGridlinesVisible(true);
				categoryplot.setRangeGridlinePaint(Color.white);
				categoryplot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_LEFT);
				NumberAxis numberaxis = (NumberAxis)categoryplot.getRangeAxis();
				numberaxis.setUpperMargin(0.09D);
				// Label angles are in radians, positive or negative by the chosen code.
				if(valueAxisOrientation==1) numberaxis.setLabelAngle(-0.45);
				else if(valueAxisOrientation==2) numberaxis.setLabelAngle(-0.90);
				else if(valueAxisOrientation==3) numberaxis.setLabelAngle(0.45);
				else if(valueAxisOrientation==4) numberaxis.setLabelAngle(0.90);
				CategoryAxis categoryaxis = categoryplot.getDomainAxis();
		        // Zero category margin and 2% outer margins keep groups of bars close together,
		        // with item margin 0.2 setting the gap between the bars inside a group.
		        categoryaxis.setCategoryMargin(0.0D);
				categoryaxis.setUpperMargin(0.02D);
		        categoryaxis.setLowerMargin(0.02D);
				if(categoryAxisOrientation==1) categoryaxis.setCategoryLabelPositions(CategoryLabelPositions.UP_45);
				else if(categoryAxisOrientation==2) categoryaxis.setCategoryLabelPositions(CategoryLabelPositions.UP_90);
				else if(categoryAxisOrientation==3) categoryaxis.setCategoryLabelPositions(CategoryLabelPositions.DOWN_45);
				else if(categoryAxisOrientation==4) categoryaxis.setCategoryLabelPositions(CategoryLabelPositions.DOWN_90);
				BarRenderer barrenderer = (BarRenderer)categoryplot.getRenderer();
		        barrenderer.setItemMargin(0.2D);
				barrenderer.setDrawBarOutline(false);
				barrenderer.setBaseItemLabelsVisible(showTooltip);
				// Bar item labels use the tooltip pattern, with default-locale number and percent
				// formats.
				barrenderer.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator(dsTooltip, NumberFormat.getNumberInstance(), NumberFormat.getPercentInstance()));
				barrenderer.setLegendItemLabelGenerator(new StandardCategorySeriesLabelGenerator(dsLegend));
			}
			else if(chartType==_LINHA) {
				// Same setup as bars, but with visible filled point shapes and a 5-pixel axis
				// offset.
				chart = !is3D ? ChartFactory.createLineChart(title, categoryAxisLabel, valueAxisLabel, (CategoryDataset)dataset, orientation, false, showTooltip, false) : ChartFactory.createLineChart3D(title, categoryAxisLabel, valueAxisLabel, (CategoryDataset)dataset, orientation, false, showTooltip, false);
				CategoryPlot categoryplot = (CategoryPlot) chart.getPlot();
				categoryplot.setBackgroundPaint(Color.lightGray);   
				categoryplot.setAxisOffset(new RectangleInsets(5D, 5D, 5D, 5D));   
				categoryplot.setDomainGridlinePaint(Color.white);	   
				categoryplot.setRangeGridlinePaint(Color.white);
				NumberAxis numberaxis = (NumberAxis)categoryplot.getRangeAxis();
				numberaxis.setUpperMargin(0.09D);
				LineAndShapeRenderer lineandshaperenderer = (LineAndShapeRenderer)categoryplot.getRenderer();
				lineandshaperenderer.setShapesVisible(true);
				lineandshaperenderer.setShapesFilled(true);
				lineandshaperenderer.setBaseItemLabelsVisible(showTooltip);
				lineandshaperenderer.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator(dsTooltip, NumberFormat.getNumberInstance(), NumberFormat.getPercentInstance()));
				lineandshaperenderer.setLegendItemLabelGenerator(new StandardCategorySeriesLabelGenerator(dsLegend));
				CategoryAxis categoryaxis = categoryplot.getDomainAxis();
		        categoryaxis.setCategoryMargin(0.0D);
				categoryaxis.setUpperMargin(0.02D);
		        categoryaxis.setLowerMargin(0.02D);
				if(categoryAxisOrientation==1) categoryaxis.setCategoryLabelPositions(CategoryLabelPositions.UP_45);
				else if(categoryAxisOrientation==2) categoryaxis.setCategoryLabelPositions(CategoryLabelPositions.UP_90);
				else if(categoryAxisOrientation==3) categoryaxis.setCategoryLabelPositions(CategoryLabelPositions.DOWN_45);
				else if(categoryAxisOrientation==4) categoryaxis.setCategoryLabelPositions(CategoryLabelPositions.DOWN_90);
				
			}
			else if(chartType==_PIZZA) {
				// Pie charts take a PieDataset; passing a category dataset here fails the cast and
				// ends in the catch block.
				chart = !is3D ? ChartFactory.createPieChart(title, (PieDataset)dataset, false, showTooltip, false) : ChartFactory.createPieChart3D(title, (PieDataset)dataset, false, showTooltip, false);
				ChartPanel chartpanel = new ChartPanel(chart);
				chartpanel.setPreferredSize(new Dimension(width, height));
				// Both branches set the same things: a start angle of 290 degrees, clockwise
				// order, alpha 0.5 when transparency is requested, a no-data message, slice labels
				// from the tooltip pattern, and legend labels from the legend pattern.
				if(is3D) {
					PiePlot3D pieplot3d = (PiePlot3D) chart.getPlot();
					pieplot3d.setStartAngle(290D);
					pieplot3d.setDirection(Rotation.CLOCKWISE);
					pieplot3d.setForegroundAlpha(foregroundTransparent ? 0.5F : 1.0F);
					pieplot3d.setNoDataMessage("Nenhuma informação para ser exibida!");
					pieplot3d.setLabelGenerator(new StandardPieSectionLabelGenerator(dsTooltip));
					pieplot3d.setLegendLabelToolTipGenerator(new StandardPieSectionLabelGenerator(dsTooltip));
					pieplot3d.setLegendLabelGenerator (new StandardPieSectionLabelGenerator(dsLegend, NumberFormat.getNumberInstance(), NumberFormat.getPercentInstance()));				
				}
				else	{
					PiePlot pieplot = (PiePlot) chart.getPlot();
					pieplot.setStartAngle(290D);
					pieplot.setDirection(Rotation.CLOCKWISE);
					pieplot.setForegroundAlpha(foregroundTransparent ? 0.5F : 1.0F);
					pieplot.setNoDataMessage("Nenhuma informação para ser exibida!");
					pieplot.setLabelGenerator(new StandardPieSectionLabelGenerator(dsTooltip));
					pieplot.setLegendLabelToolTipGenerator(new StandardPieSectionLabelGenerator(dsTooltip));
					pieplot.setLegendLabelGenerator (new StandardPieSectionLabelGenerator(dsLegend, NumberFormat.getNumberInstance(), NumberFormat.getPercentInstance()));
				}
			}
			else if(chartType==_AREA) {
				// Area charts ignore is3D and categoryAxisOrientation and always tilt category
				// labels by 45 degrees. Their plot alpha is fixed at 0.5, and they get no item or
				// legend label generators.
				chart = ChartFactory.createAreaChart(title, categoryAxisLabel, valueAxisLabel, (CategoryDataset)dataset, orientation, false, showTooltip, false);
				chart.setBackgroundPaint(Color.white);
				CategoryPlot categoryplot = (CategoryPlot) chart.getPlot();
				categoryplot.setForegroundAlpha(0.5F);
				categoryplot.setBackgroundPaint(Color.lightGray);
				categoryplot.setDomainGridlinesVisible(true);
				categoryplot.setDomainGridlinePaint(Color.white);
				categoryplot.setRangeGridlinesVisible(true);
				categoryplot.setRangeGridlinePaint(Color.white);
				CategoryAxis categoryaxis = categoryplot.getDomainAxis();
				categoryaxis.setCategoryLabelPositions(CategoryLabelPositions.UP_45);
				categoryaxis.setLowerMargin(0.0D);
				categoryaxis.setUpperMargin(0.0D);
				// These category tooltips only apply when the dataset uses exactly these category
				// keys.
				categoryaxis.addCategoryLabelToolTip("Type 1", "The first type.");
				categoryaxis.addCategoryLabelToolTip("Type 2", "The second type.");
				categoryaxis.addCategoryLabelToolTip("Type 3", "The third type.");
				NumberAxis numberaxis = (NumberAxis)categoryplot.getRangeAxis();
				// Integer tick units keep the value axis free of fractional ticks.
				numberaxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
				numberaxis.setLabelAngle(0.0D);
			}
			else
				chart = new JFreeChart(null);
			// Legenda
			if(showLegend) {
				// The legend is built from the plot's legend items, so it uses the legend label
				// generators set above.
				LegendTitle legend = new LegendTitle(chart.getPlot());
				legend.setPosition(legendPos);
				legend.setFrame(new BlockBorder());
				chart.addLegend(legend);
			}
			// Grava imagem
			chart.setBackgroundPaint(Color.white);
			ByteArrayOutputStream  baout=new ByteArrayOutputStream();
			// The JPEG is rendered at width by height pixels, after the background is forced to
			// white for every chart type.
			ChartUtilities.writeChartAsJPEG(baout, chart, width, height);
			return baout.toByteArray();
		} catch(Exception e) {
			// Failures are printed to standard output and the method falls through to return null.
			System.out.println("Exception - " + e.toString());
			e.printStackTrace(System.out);
		}
		return null;
	}	
	
	
	/**
	 * Each row adds one value: the Y field read as a float, under the series named by fieldSerie
	 * and the category named by fieldXValue. A later row with the same series and category
	 * replaces the earlier value.
	 */
	public static byte[] generateBarChart(ResultSetMap rsm , String fieldSerie, String fieldXValue, String fieldYValue){
		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		
		// Rewinds the cursor so rows read earlier are not skipped; afterwards the cursor sits past
		// the last row.
		rsm.beforeFirst();
		while (rsm.next()) {
			dataset.addValue(rsm.getFloat(fieldYValue), rsm.getString(fieldSerie), rsm.getString(fieldXValue));
		}
		// Fixed settings: no title, axis labels taken from the field names, default axis label
		// angles, vertical bars, and a bottom legend (flag 2, shown as series names). There are no
		// tooltips or item labels, and the chart is a flat, opaque 400 by 300 image.
		return generateChart(_BARRA, dataset, null, null, fieldXValue, 0, fieldYValue, 0, 0, 2, 1, 0, false, 400, 300, false);
		
	}	
	
}
