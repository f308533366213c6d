/*
 * Holds the shared state of a drawable item: its location and whether it is selected. Each
 * subclass supplies its own hit test against a point and its own way of drawing itself.
 */
import java.awt.Graphics;
import java.awt.Point;

public abstract class GraphicElement 
{
  private Point loc;
  private boolean selected;
  
  public GraphicElement(int x, int y)
  {
    loc = new Point(x,y);
    selected = false;
  }
  
  public Point getLocation() { return loc; }
  
  public void setLocation( Point p ) { loc = p; }
  
  public boolean isSelected() { return selected; }
  public void makeSelection( boolean b ) { selected = b; }
  
  public abstract boolean containsPoint( Point p );
  public abstract void draw( Graphics g );
}
