import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;

/**
 * This class represents a converter that is part of a stock and flow diagram.
 *
 */
public class Converter extends ModelElement{

	public static final int RADIUS = 20;
	
	/**
     * Constructor for the Converter. Creates a new instance of the Converter class. 
     *
     * @param x the x coordinate of the center of the converter on the canvas
     * @param y the y coordinate of the center of the converter on the canvas
     */
	public Converter(String n, int x, int y) {
		// The stored location is the top-left corner of the bounding square, so a center of (100,
		// 100) is stored as (80, 80).
		super(n,x-RADIUS,y-RADIUS);
	}
	/**
	 * This method returns true if the given point is contained
     * in the converter and false otherwise
     *
     * @return boolean value that represents whether the point is contained with the circle or not
     */
	public boolean containsPoint(Point p){
		// The test is strict, so a point exactly RADIUS away from the center counts as outside.
		Point center = new Point(super.getLocation().x+RADIUS, super.getLocation().y+RADIUS);
		double d = Math.sqrt(Math.pow(center.x-p.x,2)+Math.pow(center.y-p.y, 2));
		if(d<RADIUS){
			return true;
		}
		else{
			return false;
		}
	}
	
	/**
	 * This method draws the graphical representation of the Converter to the stock and flow diagram panel. 
	 * The converter is drawn as a green circle that is filled when it is selected.
	 * @param g	the Graphics object to draw the Converter with
	 */
	public void draw(Graphics g){
		g.setColor(Color.GREEN.darker());
		g.drawOval(super.getLocation().x, super.getLocation().y, RADIUS*2, RADIUS*2);
		if(super.isSelected()){
			g.fillOval(super.getLocation().x+3, super.getLocation().y+3, RADIUS*2-6, RADIUS*2-6);
		}
		g.drawString(super.getName(), super.getLocation().x, super.getLocation().y-5);
	}

	/**
	 * The value carries into the next step unchanged, and dt is not used.
	 */
	public void run(double dt) {
		super.setNewValue(super.getValue());
	}
}
