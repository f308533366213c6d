import java.awt.Color;
import java.awt.Graphics;
import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * Drawing panel of the main window: a white background with every element of the model drawn on it.
 */
public class ModelDisplay extends JPanel
{
	private ArrayList<ModelElement> elements = new ArrayList<ModelElement>();

	public void paint(Graphics g)
	{
		//Set white background
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, getWidth(), getHeight());
		
		for (ModelElement element : elements)
		{
			element.draw(g);
		}
	}
	
	/**
	 * Keeps the list, so later changes to it show, and repaints.
	 */
	public void draw(ArrayList<ModelElement> model)
	{
		elements = model;
		repaint();
	}
}
