import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;

public class Stock extends ModelElement 
{
	
	public static final int WIDTH = 100;
	public static final int HEIGHT = 70;
	
	private ArrayList<Flow> flows = new ArrayList<Flow>();

	/** Construct a new stock element centered on the given point
	 *
	 * note that this subclass calls the parent constructor with different
	 * parameters: it shifts the location so that the stock's rectangle is
	 * centered on (x, y)
	 * 
	 * @param n name of stock
	 * @param x x pixel
	 * @param y y pixel
	 */
	public Stock(String n, int x, int y) 
	{
		// The stored location is the rectangle's top-left corner.
		super(n,x-WIDTH/2,y-HEIGHT/2);
	}
	
	public ArrayList<Flow> getFlows(){ return flows; }
	
	/**
	 * Duplicates are refused so each flow is counted once per run.
	 */
	public void connectFlow( Flow flow )
	{
		if( !flows.contains(flow) )
		{
			flows.add(flow); 
		}
	}
	
	public void disconnectFlow( Flow flow )
	{
		if( flows.contains(flow) )
		{
			flows.remove(flow); 
		}
	}

	/** a stock contains a point if it is within the rectangle bounds */
	public boolean containsPoint( Point p ) 
	{
		Rectangle r = new Rectangle(super.getLocation().x,super.getLocation().y,WIDTH,HEIGHT);
		return r.contains( p );
	}

	/** to draw a stock, draw a rectangle (filled when selected) and its name
	 *  above it
	 */
	public void draw(Graphics g) 
	{
		g.setColor( Color.GREEN.darker() );
		if( super.isSelected() ) 
		{
			g.drawRect(super.getLocation().x,super.getLocation().y,WIDTH,HEIGHT);
			// The fill is inset 3 pixels so the outline stays visible.
			g.fillRect(super.getLocation().x+3,super.getLocation().y+3,WIDTH-6,HEIGHT-6);
		}
		else
		{
			g.drawRect(super.getLocation().x,super.getLocation().y,WIDTH,HEIGHT);
		}
		
		g.drawString(super.getName(),super.getLocation().x, super.getLocation().y-5);
	}


	/**
	 * Euler step: each flow adds or subtracts flow value times dt depending on side and direction.
	 * For example, value 10 with an inflow of 2 and dt 0.5 gives 11.
	 */
	public void run( double dt ) 
	{
		double newval = super.getValue();
		for( Flow flow : flows )
		{
			if( flow.isLeft(this) )
			{
				if( flow.getFlowDirection() == Flow.FlowDirection.LEFT )
				{
					newval += flow.getValue()*dt;
				}
				else
				{
					newval -= flow.getValue()*dt; 
				}
			}
			if( flow.isRight(this) )
			{	
				if( flow.getFlowDirection() == Flow.FlowDirection.LEFT )
				{
					newval -= flow.getValue()*dt;
				}
				else
				{
					newval += flow.getValue()*dt; 
				}
			}
		}
		// Staged only; getValue changes after update.
		super.setNewValue(newval);
	}
}
