/*
 * Plots one line per model element from values sampled every DT over a run of the given length,
 * and scales each line to its own minimum and maximum so that series of very different size share
 * the plot area. Callers set DT and the run time, then pass the map to draw, which stores it and
 * asks for a repaint. paint draws the axes and time ticks. It then draws each line in a color
 * taken in turn from a fixed list, a name legend below the axes, and five value labels per element
 * beside the y ticks. Finally it replaces the map with an empty one, so any later repaint shows
 * bare axes until draw is called again.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JPanel;

public class Graph extends JPanel
{
	/**
	 * Each list holds one value per time step, starting at time zero; a list must hold at least
	 * one value because paint reads its first entry.
	 */
	private HashMap<ModelElement, ArrayList<Double>> elementpointmap;
	/**
	 * Lines take these colors in order and wrap after the seventh, so the eighth element shares
	 * the first element's blue.
	 */
	private Color[] colors = {Color.BLUE, Color.MAGENTA, Color.ORANGE, 
													Color.PINK, Color.GREEN, Color.RED, Color.CYAN};
	/**
	 * Both stay zero until their setters run, and paint divides by runtime to get the x scale.
	 */
	private double DT, runtime;
	
	public Graph(HashMap<ModelElement, ArrayList<Double>> pointMap)
	{
		elementpointmap = pointMap;	
		repaint();
	}

	public void paint(Graphics g)
	{
		// The plot area spans the middle two thirds of the width and runs from 5/36 to 25/36 of
		// the height; a 600 by 360 panel gives x 100 to 500 and y 50 to 250.
		int xleft = getWidth()/6;
		int xright = 5*getWidth()/6;
		int ytop = 5*getHeight()/36;
		int ybottom = 25*getHeight()/36;
		
		//Set white background
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, getWidth(), getHeight());
		
		//set draw color to black
		g.setColor(Color.BLACK);
		
		  //draw axes
		g.drawLine(xleft,ytop,xleft,ybottom);
		g.drawLine(xleft,ybottom,xright,ybottom);
		
		// draw axis ticks and labels
		if (elementpointmap.size() > 0)
		{
			int dashlength = 5;
			g.drawString("Time", xleft + (xright-xleft)/2 - 13, 
									 ybottom + dashlength + 40);
				
			g.drawLine(xleft-dashlength, ytop, xleft+dashlength, ytop);
			g.drawLine(xleft-dashlength, ytop+(ybottom-ytop)/4, 
							xleft+dashlength, ytop+(ybottom-ytop)/4);
			g.drawLine(xleft-dashlength, ytop+(ybottom-ytop)/2, 
							xleft+dashlength, ytop+(ybottom-ytop)/2);
			g.drawLine(xleft-dashlength, ytop+3*(ybottom-ytop)/4, 
							xleft+dashlength, ytop+3*(ybottom-ytop)/4);
			g.drawLine(xleft-dashlength, ybottom, xleft+dashlength, ybottom);
			
			g.drawLine(xleft, ybottom-dashlength, xleft, ybottom+dashlength);
			g.drawLine(xleft+(xright-xleft)/4, ybottom-dashlength, 
							xleft+(xright-xleft)/4, ybottom+dashlength);
			g.drawLine(xleft+(xright-xleft)/2, ybottom-dashlength, 
							xleft+(xright-xleft)/2, ybottom+dashlength);
			g.drawLine(xleft+3*(xright-xleft)/4, ybottom-dashlength, 
							xleft+3*(xright-xleft)/4, ybottom+dashlength);
			
			g.drawLine(xright, ybottom-dashlength, xright, ybottom+dashlength);
			
			// Time labels mark 0, a quarter, a half, three quarters and all of the run time,
			// printed as plain doubles.
			g.drawString("0", xleft-3, ybottom+dashlength + 15);
			g.drawString(runtime/4+"",xleft+(xright-xleft)/4-15, 
											 ybottom+dashlength + 15);
			g.drawString(runtime/2+"",xleft+(xright-xleft)/2-15, 
											 ybottom+dashlength + 15);
			g.drawString((3*runtime/4)+"",xleft+3*(xright-xleft)/4-15, 
																 ybottom+dashlength + 15);
			g.drawString(runtime+"", xright-15, ybottom+dashlength + 15);
			
					
			ArrayList<ModelElement> elements = new ArrayList<ModelElement>();
			ArrayList<Double> minima = new ArrayList<Double>();
			ArrayList<Double> maxima = new ArrayList<Double>();
			int colorindex = 0;
			// elements, minima and maxima are filled in key order here, so the legend loop below
			// can use index i to find the same element's color and range.
			for (ModelElement element : elementpointmap.keySet())
			{
				elements.add(element);
				g.setColor(colors[colorindex]);
				colorindex++;
				if (colorindex == colors.length)
				{
					colorindex = 0;
				}
				ArrayList<Double> points = elementpointmap.get(element);
				
				//Get the minimum and maximum values for the range
				double ymin, ymax;
				// Starting both bounds at the first value keeps the else-if correct, since ymin
				// never exceeds ymax.
				ymin = points.get(0);
				ymax = points.get(0);
				for (Double value : points)
				{
					if (value > ymax)
					{
						ymax = value;
					}
					else if (value < ymin)
					{
						ymin = value;
					}
				}
				minima.add(ymin);
				maxima.add(ymax);

				//Get the x and y ranges (range of values)
				double xrange, yrange;
				// The number of steps between samples, one less than the sample count.
				xrange = points.size()-1;
				yrange = ymax - ymin;
				
				//set up initial point for plotting		
				Point lastPoint;
				lastPoint = new Point();
								
				
				//use the interval to determine scaling
				double xinterval = (xright - xleft) / runtime;
				double yinterval = (ybottom - ytop) / yrange;
				
				// A constant series has zero range, so yinterval cannot be used and a flat line is
				// drawn across the middle instead.
				if (ymin == ymax)
				{
					
					g.drawLine(xleft,ytop+(ybottom-ytop)/2,
							xright,ytop+(ybottom-ytop)/2);
				}
				else
				{
					
					// With fewer than one pixel per sample (time unit x DT), x moves one pixel every
					// dtperpixel samples, e.g. 4000 steps over 400 px moves one pixel per 10 samples.
					if (xinterval*DT < 1)
					{
						// The first point starts at the left axis, and each later step draws a
						// segment from the previous point even when x has not moved, which gives
						// vertical strokes within one pixel column.
						int dtperpixel = (int)xrange/(xright-xleft);
						int xpos = xleft;
						lastPoint.setLocation(xpos,(int)(ybottom - 
								((points.get(0)-ymin)*yinterval)));
						for (int step = 1; step <= xrange; step++)
						{
							if (step % dtperpixel == 0)
							{
								xpos++;
							}
							g.drawLine(lastPoint.x,lastPoint.y,xpos,
									(int)(ybottom - ((points.get(step)-ymin)*yinterval)));
							lastPoint.setLocation(xpos, 
									(ybottom - ((points.get(step)-ymin)*yinterval)));
						}
					}
					else	
					{
						//add first point
						lastPoint.setLocation(xleft, ybottom - 
							((points.get(0)-ymin)*yinterval));
						//plot all points
						for (int step = 1; step <= xrange; step++)
						{
							// Step n sits at time n*DT, e.g. with DT 0.5 and 20 px per unit,
							// step 4 is 40 px right of the axis.
							g.drawLine(lastPoint.x,lastPoint.y,
									(int)(xleft + (step*DT*xinterval)),
									(int)(ybottom - ((points.get(step)-ymin)*yinterval)));
							lastPoint.setLocation(xleft + (step*DT*xinterval), 
									(ybottom - ((points.get(step)-ymin)*yinterval)));
						}
					}
				}
			}
			// Names are listed under the time label, 15 px apart, each in the same color as its
			// line.
			int nameloc = ybottom + 50;
			for (int i = 0; i < elements.size(); i++)
			{				
				String name = elements.get(i).getName();
				// This picks the same color that the plotting loop gave to the same index.
				int color = i % colors.length;
				g.setColor(colors[color]);
				g.drawString(name, xleft, nameloc);
				nameloc += 15;
				
				double minval = minima.get(i);
				double maxval = maxima.get(i);
				double valrange = maxval - minval;
				
				// Each tick carries one label per element, stacked 10 px apart in element order
				// around the tick. Two elements sit at offsets 0 and +10, three at -5, +5 and +15,
				// and four at -10, 0, +10 and +20.
				if (elements.size() % 2 == 0)
				{
					if (i < elements.size()/2)
					{
						// From the top tick to the bottom, the labels show the maximum, then three
						// quarters, half and one quarter of the range above the minimum, then the
						// minimum.
						g.drawString(fourDecimals(maxima.get(i)) + " ", 
								xleft - dashlength - getWidth()/10, 
								ytop - (elements.size()/2 - i)*10 + 10);
			
						g.drawString(fourDecimals(minval + (3*valrange)/4.0) + " ", 
								xleft - dashlength - getWidth()/10, 
								ytop - (elements.size()/2 - i)*10 + (ybottom-ytop)/4 + 10);
						g.drawString(fourDecimals(minval + (valrange/2.0)) + " ", 
									xleft - dashlength - getWidth()/10, 
									ytop - (elements.size()/2 - i)*10 + (ybottom-ytop)/2 + 10);
						g.drawString(fourDecimals(minval + (valrange/4.0)) + " ", 
									xleft - dashlength - getWidth()/10, 
									ytop - (elements.size()/2 - i)*10 + 3*(ybottom-ytop)/4 + 10);
						g.drawString(fourDecimals(minima.get(i)) + " ", 
									xleft - dashlength - getWidth()/10, 
									ybottom - (elements.size()/2 - i)*10 + 10);
					}
					else
					{
						g.drawString(fourDecimals(maxima.get(i)) + " ", 
								xleft - dashlength - getWidth()/10, 
								ytop + ((i - elements.size()/2)+1)*10);
			
						g.drawString(fourDecimals(minval + (3*valrange)/4.0) + " ", 
								xleft - dashlength - getWidth()/10, 
								ytop + ((i - elements.size()/2)+1)*10 + (ybottom-ytop)/4);
						g.drawString(fourDecimals(minval + (valrange/2.0)) + " ", 
									xleft - dashlength - getWidth()/10, 
									ytop + ((i - elements.size()/2)+1)*10 + (ybottom-ytop)/2);
						g.drawString(fourDecimals(minval + (valrange/4.0)) + " ", 
									xleft - dashlength - getWidth()/10, 
									ytop + ((i - elements.size()/2)+1)*10 + 3*(ybottom-ytop)/4);
						g.drawString(fourDecimals(minima.get(i)) + " ", 
									xleft - dashlength - getWidth()/10, 
									ybottom + ((i - elements.size()/2)+1)*10);
					}
				
				}
				else
				{
					if (i < elements.size()/2)
					{
						g.drawString(fourDecimals(maxima.get(i)) + " ", 
								xleft - dashlength - getWidth()/10, 
								ytop - (elements.size()/2 - i)*10 + 5);
			
						g.drawString(fourDecimals(minval + (3*valrange)/4.0) + " ", 
								xleft - dashlength - getWidth()/10, 
								ytop - (elements.size()/2 - i)*10 + (ybottom-ytop)/4 + 5);
						g.drawString(fourDecimals(minval + (valrange/2.0)) + " ", 
									xleft - dashlength - getWidth()/10, 
									ytop - (elements.size()/2 - i)*10 + (ybottom-ytop)/2 + 5);
						g.drawString(fourDecimals(minval + (valrange/4.0)) + " ", 
									xleft - dashlength - getWidth()/10, 
									ytop - (elements.size()/2 - i)*10 + 3*(ybottom-ytop)/4 + 5);
						g.drawString(fourDecimals(minima.get(i)) + " ", 
									xleft - dashlength - getWidth()/10, 
									ybottom - (elements.size()/2 - i)*10 + 5);
					}
					else if (i == elements.size()/2)
					{
						g.drawString(fourDecimals(maxima.get(i)) + " ", 
								xleft - dashlength - getWidth()/10, 
								ytop + 5);
			
						g.drawString(fourDecimals(minval + (3*valrange)/4.0) + " ", 
								xleft - dashlength - getWidth()/10, 
								ytop + (ybottom-ytop)/4 + 5);
						g.drawString(fourDecimals(minval + (valrange/2.0)) + " ", 
								xleft - dashlength - getWidth()/10, 
								ytop + (ybottom-ytop)/2 + 5);
						g.drawString(fourDecimals(minval + (valrange/4.0)) + " ", 
								xleft - dashlength - getWidth()/10, 
								ytop + 3*(ybottom-ytop)/4 + 5);
						g.drawString(fourDecimals(minima.get(i)) + " ", 
								xleft - dashlength - getWidth()/10, 
								ybottom + 5);
					}
					else
					{
						g.drawString(fourDecimals(maxima.get(i)) + " ", 
								xleft - dashlength - getWidth()/10, 
								ytop + ((i - elements.size()/2)+1)*10 -5);
			
						g.drawString(fourDecimals(minval + (3*valrange)/4.0) + " ", 
								xleft - dashlength - getWidth()/10, 
								ytop + ((i - elements.size()/2)+1)*10 + (ybottom-ytop)/4 -5);
						g.drawString(fourDecimals(minval + (valrange/2.0)) + " ", 
									xleft - dashlength - getWidth()/10, 
									ytop + ((i - elements.size()/2)+1)*10 + (ybottom-ytop)/2 -5);
						g.drawString(fourDecimals(minval + (valrange/4.0)) + " ", 
									xleft - dashlength - getWidth()/10, 
									ytop + ((i - elements.size()/2)+1)*10 + 3*(ybottom-ytop)/4 -5);
						g.drawString(fourDecimals(minima.get(i)) + " ", 
									xleft - dashlength - getWidth()/10, 
									ybottom + ((i - elements.size()/2)+1)*10 -5);
					}
				}
			}
			g.setColor(Color.BLACK);
			// Header above the column of value labels.
			g.drawString("Function", xleft - dashlength - getWidth()/10, 
												ytop - 5*getHeight()/48);
			g.drawString("Values", xleft - dashlength - getWidth()/10, 
					ytop - 5*getHeight()/48 + 10);
		}
		
		// The axes are drawn again last so the plotted lines do not cover them.
		g.setColor(Color.BLACK);
		g.drawLine(xleft,ytop,xleft,ybottom);
		g.drawLine(xleft,ybottom,xright,ybottom);	
		
		// The map passed to the constructor or to draw is therefore plotted by one paint only.
		elementpointmap = new HashMap<ModelElement, ArrayList<Double>>();
	}
		
	/**
	 * The value truncated toward zero to four decimals, at any size, e.g. 3.14159 gives 3.1415.
	 */
	static double fourDecimals(double value)
	{
		// Flooring the absolute value and then restoring the sign avoids floor rounding negatives
		// away from zero: -3.14159 becomes -3.1415, not -3.1416.
		return Math.signum(value)*Math.floor(Math.abs(value*10000))/10000;
	}
	
	public void updatePanel()
	{	
		repaint();
	}
	
	/**
	 * paint uses this value with runtime to place step n at time n times DT, so it must be set
	 * before draw.
	 */
	public void setDT(double deltat)
	{
		DT = deltat;
	}
	
	public void setRunTime(double rtime)
	{
		runtime = rtime;
	}
	
	/**
	 * Replaces the stored map and schedules a repaint; the series are plotted with whatever DT and
	 * run time were set before this call.
	 */
	public void draw(HashMap<ModelElement, ArrayList<Double>> pointMap)
	{
		elementpointmap = pointMap;
		updatePanel();
	}
}
