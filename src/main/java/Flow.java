import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.util.ArrayList;

/**
 * This class represents a flow that is part of a stock and flow diagram.
 *
 */
public class Flow extends ModelElement{
	
	public static final int RADIUS = 20;
	private int length;
	private ArrayList<String> function;
	private FlowDirection direction;
	private Stock left;
	private Stock right;
	
	/**
     * Constructor for the Flow. Creates a new instance of the Flow class. 
     *
     * @param x the x coordinate of the center of the flow on the canvas
     * @param y the y coordinate of the center of the flow on the canvas
     */
	public Flow(String n, int x, int y) {
		super(n,x-RADIUS,y-RADIUS);
		function = new ArrayList<String>();
		length = 150;
		direction = FlowDirection.RIGHT;
		left = null;
		right = null;
		
	}
	
	/**
	 * The value is recomputed from the stored function using the connected elements' current
	 * values, and dt is not used.
	 */
	public void run(double dt) {
		super.setNewValue(runFunction(function));
	}
	
	/**
	 * returns the value of a String ArrayList
	 * representing a mathematical function
	 * @param f
	 * @return function value
	 */
	public double runFunction(ArrayList<String> f) {
		if(f.size() == 0) {
			return 0;
		}
		
		// Work on a copy so the substitutions and joins below never change the caller's list,
		// which for run() is the stored function itself.
		ArrayList<String> function = new ArrayList<String>();
		for(int i = 0; i < f. size(); i++) {
			function.add(f.get(i));
		}
		
		//check for variables
		for(int i = 0; i < function.size(); i++) {
			//check if the value of function.get(i) is a variable
			String s = function.get(i);
			// Only tokens longer than one character are looked up, so an element with a
			// one-character name is never replaced by its value. Names are matched only among this
			// flow's connections, and the last match wins.
			if(s.length() > 1) {
				for(ModelElement m: super.getConnections()) {
					if(m.getName().equals(s)) {
						function.set(i, m.getValue()+"");
					}
				}
			}
		}
		
		//join groups of numbers into one string
		for(int i = 0; i < function.size(); i++) {
			String s = function.get(i);
			boolean isdouble = true;
			try {
				Double.parseDouble(s);
			} catch (NumberFormatException e) {
				isdouble = false;
			}
			//a lone decimal point also counts as part of a number
			if(s.equals(".")) {
				isdouble = true;
			}
			if(isdouble) {
				// Consecutive numeric tokens and decimal points merge into one token, so
				// ["1","2",".","5"] becomes ["12.5"]. A "-" is never merged because it does not
				// parse as a number.
				while (isdouble && !(i+1 >= function.size())) {
					String s2 = function.get(i+1);
					try {
						Double.parseDouble(s2);
					} catch (NumberFormatException e) {
						isdouble = false;
					}
					if(s2.equals(".")) {
						isdouble = true;
					}
					if(isdouble) {
						function.set(i, function.get(i) + function.get(i+1));
						function.remove(i+1);
					}
				}
			}
		}
			
		
		//break the function into smaller groups to run separately
		int open = function.indexOf("(");
		int close;
		while(open != -1) {
			int count = 0;
			for(int i = open; i < function.size(); i++) {
				if(function.get(i).equals("(")) {
					count ++;
				} else if (function.get(i).equals(")")){
					count --;
				}
				if(count == 0) {
					close = i;
					//data recursion for parenthesis statements
					ArrayList<String> subfunction = new ArrayList<String>();
					for(int j = open + 1; j < close; j++) {
						subfunction.add(function.get(j));
					}
					String x = runFunction(subfunction) + "";
					//remove the statement from function
					for(int j = open; j <= close; j++) {
						function.remove(open);
					}
					function.add(open, x);
					//find the next open parenthesis, then break the for loop
					open = function.indexOf("(");
					// Setting i past the end stops the scan for this pair, and the outer while
					// then looks for the next "(".
					i = function.size();
				}
			}
			// With no matching ")" the "(" stays as a plain token, and the search ends.
			if(count != 0) {
				break;
			}
		}
		//check for addition
		if(function.contains("+")) {
			int k = function.indexOf("+");
			ArrayList<String> f1 = new ArrayList<String>();
			ArrayList<String> f2 = new ArrayList<String>();
			for(int i = 0; i < k; i++) {
				f1.add(function.get(i));
			}
			//skips the "+" sign
			for(int i = k+1; i < function.size(); i++) {
				f2.add(function.get(i));
			}
			return runFunction(f1)+runFunction(f2);
		//check if subtraction
		} else if(function.contains("-")) {
			int k = function.lastIndexOf("-");
			ArrayList<String> f1 = new ArrayList<String>();
			ArrayList<String> f2 = new ArrayList<String>();
			for(int i = 0; i < k; i++) {
				f1.add(function.get(i));
			}
			//skips the "-" sign
			for(int i = k+1; i < function.size(); i++) {
				f2.add(function.get(i));
			}
			return runFunction(f1)-runFunction(f2);
		//check if multiplication
		} else if(function.contains("*")) {
			// The split is at the last "*" or "%", so the two group left to right.
			int k = Math.max(function.lastIndexOf("*"), function.lastIndexOf("%"));
			ArrayList<String> f1 = new ArrayList<String>();
			ArrayList<String> f2 = new ArrayList<String>();
			for(int i = 0; i < k; i++) {
				f1.add(function.get(i));
			}
			//skips the "*" or "%" sign
			for(int i = k+1; i < function.size(); i++) {
				f2.add(function.get(i));
			}
			if(function.get(k).equals("%")) {
				return runFunction(f1)%runFunction(f2);
			}
			return runFunction(f1)*runFunction(f2);
		//check if division
		} else if(function.contains("/")) {
			// The split is at the last "/" or "%", so the two group left to right.
			int k = Math.max(function.lastIndexOf("/"), function.lastIndexOf("%"));
			ArrayList<String> f1 = new ArrayList<String>();
			ArrayList<String> f2 = new ArrayList<String>();
			for(int i = 0; i < k; i++) {
				f1.add(function.get(i));
			}
			//skips the "/" or "%" sign
			for(int i = k+1; i < function.size(); i++) {
				f2.add(function.get(i));
			}
			if(function.get(k).equals("%")) {
				return runFunction(f1)%runFunction(f2);
			}
			return runFunction(f1)/runFunction(f2);
		//check if modulo
		} else if(function.contains("%")) {
			int k = function.lastIndexOf("%");
			ArrayList<String> f1 = new ArrayList<String>();
			ArrayList<String> f2 = new ArrayList<String>();
			for(int i = 0; i < k; i++) {
				f1.add(function.get(i));
			}
			//skips the "%" sign
			for(int i = k+1; i < function.size(); i++) {
				f2.add(function.get(i));
			}
			return runFunction(f1)%runFunction(f2);
		//check if exponent
		} else if(function.contains("^")) {
			int k = function.indexOf("^");
			ArrayList<String> f1 = new ArrayList<String>();
			ArrayList<String> f2 = new ArrayList<String>();
			for(int i = 0; i < k; i++) {
				f1.add(function.get(i));
			}
			//skips the "^" sign
			for(int i = k+1; i < function.size(); i++) {
				f2.add(function.get(i));
			}
			return Math.pow(runFunction(f1), runFunction(f2));
		} else if(function.contains("~")) {
			return -1* Double.parseDouble(function.get(1));
		} else {
			//return the single value
			return Double.parseDouble(function.get(0));
		}
	}
	
	public ArrayList<String> getFunction(){
		return function;
	}
	
	/**
	 * The list is stored without copying, and the value is computed at once so it reflects the new
	 * function before the next run.
	 */
	public void setFunction(ArrayList<String> f) {
		function = f;
		super.setValue(runFunction(function));
	}
	
	public FlowDirection getFlowDirection() {
		return direction;
	}
	
	public void setFlowDirection(FlowDirection d) {
		direction = d;
	}
	/**
	 * This enum is used to specify the flow direction of the flow
	 * LEFT means that the flow direction is from the right side
	 * of the flow to the left side, RIGHT means the direction is
	 * from the left side of the flow to the right side, and BIFLOW
	 * specifies that the flow direction can be either left or right
	 *
	 */
	public enum FlowDirection{
		LEFT, RIGHT, BIFLOW
	}

	public FlowDirection getDirection() {
		return direction;
	}

	public int getLength() {
		return length;
	}
	
	/**
	 * A stock already attached to the right end is refused for the left end, so one stock never
	 * sits on both ends; connectRight mirrors this.
	 */
	public void connectLeft(Stock s) {
		if(s != right) {
			left = s;
		}
	}
	public void connectRight(Stock s) {
		if(s!= left) {
			right = s;
		}
	}
	public void deleteLeft() {
		left = null;
	}
	public void deleteRight() {
		right = null;
	}
	public boolean isLeft(Stock s) {
		if(left == s) {
			return true;
		}
		return false;
	}
	public boolean isRight(Stock s) {
		if(right == s) {
			return true;
		}
		return false;
	}
	public Stock getLeft() {
		return left;
	}
	public Stock getRight() {
		return right;
	}
	
	/**
	 * This method returns true if the given point is contained
     * in the Flow and false otherwise
     *
     * @return boolean value that represents whether the point is contained with the circle or not
     */
	public boolean containsPoint(Point p){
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
	 * This method draws the graphical representation of the flow to the stock and flow diagram panel. 
	 * @param g	the Graphics object to draw the Flow with
	 */
	public void draw(Graphics g){
		//draw the flow as a green circle that is filled when selected
		g.setColor(Color.GREEN.darker());
		if(super.isSelected()){
			g.fillOval(super.getLocation().x+3, super.getLocation().y+3, RADIUS*2-6, RADIUS*2-6);
		}
		g.drawOval(super.getLocation().x, super.getLocation().y, RADIUS*2, RADIUS*2);
		//draw the line on the left side
		
		if(left==null){
			g.drawLine(super.getLocation().x-length,super.getLocation().y+RADIUS,super.getLocation().x,super.getLocation().y+RADIUS);
			if(direction == FlowDirection.LEFT || direction==FlowDirection.BIFLOW) {
			g.drawLine(super.getLocation().x-length,super.getLocation().y+RADIUS,super.getLocation().x-length+10,super.getLocation().y+10);
			g.drawLine(super.getLocation().x-length,super.getLocation().y+RADIUS,super.getLocation().x-length+10,super.getLocation().y+30);
			}
		}
		else {
			// With a left stock, the line runs to that stock's right edge, then turns vertically to
			// the stock's y. The arrowhead points down when the stock lies below the flow's center
			// line and up otherwise.
			g.drawLine(super.getLocation().x,super.getLocation().y+RADIUS,left.getLocation().x+Stock.WIDTH,super.getLocation().y+RADIUS);
			g.drawLine(left.getLocation().x+Stock.WIDTH, super.getLocation().y+RADIUS, left.getLocation().x+Stock.WIDTH, left.getLocation().y);
			if(direction == FlowDirection.LEFT || direction ==FlowDirection.BIFLOW) {
			if(left.getLocation().y>super.getLocation().y+RADIUS) {
			g.drawLine(left.getLocation().x+Stock.WIDTH,left.getLocation().y,left.getLocation().x+Stock.WIDTH-10,left.getLocation().y-20);
			g.drawLine(left.getLocation().x+Stock.WIDTH,left.getLocation().y,left.getLocation().x+Stock.WIDTH+10,left.getLocation().y-20);
			}
			else {
				g.drawLine(left.getLocation().x+Stock.WIDTH,left.getLocation().y,left.getLocation().x+Stock.WIDTH-10,left.getLocation().y+20);
				g.drawLine(left.getLocation().x+Stock.WIDTH,left.getLocation().y,left.getLocation().x+Stock.WIDTH+10,left.getLocation().y+20);
			}
			}
		}
		
		
		if(right==null){
			g.drawLine(super.getLocation().x+2*RADIUS,super.getLocation().y+RADIUS,super.getLocation().x+2*RADIUS+length,super.getLocation().y+RADIUS);
			if(direction == FlowDirection.RIGHT || direction==FlowDirection.BIFLOW) {
				g.drawLine(super.getLocation().x+RADIUS+length+10,super.getLocation().y+RADIUS-10,super.getLocation().x+2*RADIUS+length,super.getLocation().y+RADIUS);
				g.drawLine(super.getLocation().x+RADIUS+length+10,super.getLocation().y+RADIUS+10,super.getLocation().x+2*RADIUS+length,super.getLocation().y+RADIUS);
			}
		}
		else {
			g.drawLine(super.getLocation().x+2*RADIUS,super.getLocation().y+RADIUS,right.getLocation().x,super.getLocation().y+RADIUS);
			g.drawLine(right.getLocation().x, super.getLocation().y+RADIUS, right.getLocation().x, right.getLocation().y);
			if(direction == FlowDirection.RIGHT || direction ==FlowDirection.BIFLOW) {
			if(right.getLocation().y>super.getLocation().y+RADIUS) {
			g.drawLine(right.getLocation().x,right.getLocation().y,right.getLocation().x-10,right.getLocation().y-20);
			g.drawLine(right.getLocation().x,right.getLocation().y,right.getLocation().x+10,right.getLocation().y-20);
			}
			else {
				g.drawLine(right.getLocation().x,right.getLocation().y,right.getLocation().x-10,right.getLocation().y+20);
				g.drawLine(right.getLocation().x,right.getLocation().y,right.getLocation().x+10,right.getLocation().y+20);
			}
			}
		}
		
		//draw the name of the element
		g.drawString(super.getName(), super.getLocation().x, super.getLocation().y-5);
		//draw lines to every stock, converter, and flow that is bound to this flow by a connection
		ArrayList<ModelElement> connections = super.getConnections();
		g.setColor(Color.BLUE);
		if(connections != null && connections.size() > 0) {
			for(ModelElement item: connections) {
				Point one = new Point();
				Point two = new Point();
				if(item instanceof Stock){
					//determine if the stock is on the left or right
					if(item.getLocation().x+Stock.WIDTH/2 <= super.getLocation().x+RADIUS) { //item is to the left
						// A stock above the flow connects from its top edge to the flow's top. A stock
						// below connects from its bottom edge to the flow's bottom.
						if(item.getLocation().y+Stock.HEIGHT/2 <= super.getLocation().y+RADIUS) {
							//item is also higher up
							one.x = item.getLocation().x+Stock.WIDTH;
							one.y = item.getLocation().y;
							two.x = super.getLocation().x+RADIUS;
							two.y = super.getLocation().y;
						} else {
							//item is also lower down
							one.x = item.getLocation().x+Stock.WIDTH;
							one.y = item.getLocation().y+Stock.HEIGHT;
							two.x = super.getLocation().x+RADIUS;
							two.y = super.getLocation().y + RADIUS*2;
						}
					} else { //item is to the right
						if(item.getLocation().y+Stock.HEIGHT/2 <= super.getLocation().y+RADIUS) {
							//item is also higher up
							one.x = item.getLocation().x;
							one.y = item.getLocation().y;
							two.x = super.getLocation().x+RADIUS;
							two.y = super.getLocation().y;
						} else {
							//item is also lower down
							one.x = item.getLocation().x;
							one.y = item.getLocation().y+Stock.HEIGHT;
							two.x = super.getLocation().x+RADIUS;
							two.y = super.getLocation().y + RADIUS*2;
						}
					}
				} else if(item instanceof Converter || item instanceof Flow) { 
					//determine if the item is above or below
					if(item.getLocation().y+RADIUS <= super.getLocation().y+RADIUS) {
						//item is up top
						one.x = item.getLocation().x+RADIUS;
						one.y = item.getLocation().y+RADIUS*2;
						two.x = super.getLocation().x+RADIUS;
						two.y = super.getLocation().y;
					} else {
						//the item is down low
						one.x = item.getLocation().x+RADIUS;
						one.y = item.getLocation().y;
						two.x = super.getLocation().x+RADIUS;
						two.y = super.getLocation().y + RADIUS*2;
					}
				}
				g.drawLine(one.x, one.y, two.x, two.y);
				//check for vertical line
				if(one.x == two.x) {
					if(item instanceof Converter || item instanceof Flow) {
						if(one.y+RADIUS > two.y+RADIUS) {
							g.drawLine(two.x, two.y, two.x-RADIUS, two.y + RADIUS/2 );
							g.drawLine(two.x, two.y, two.x+RADIUS, two.y + RADIUS/2 );
						} else {
							g.drawLine(two.x, two.y, two.x-RADIUS, two.y - RADIUS/2 );
							g.drawLine(two.x, two.y, two.x+RADIUS, two.y - RADIUS/2 );
						}
					} else if(item instanceof Stock) {
						if(one.y+Stock.HEIGHT/2 > two.y+RADIUS) {
							g.drawLine(two.x, two.y, two.x-RADIUS, two.y + RADIUS/2 );
							g.drawLine(two.x, two.y, two.x+RADIUS, two.y + RADIUS/2 );
						} else {
							g.drawLine(two.x, two.y, two.x-RADIUS, two.y - RADIUS/2 );
							g.drawLine(two.x, two.y, two.x+RADIUS, two.y - RADIUS/2 );
						}
					}
				}
				//check for arrows.
				double slope = (double)(two.y-one.y)/(two.x-one.x);
				// Shallow lines, with a slope between -1 and 1, get a sideways arrowhead; steeper
				// lines get one that opens up or down.
				if((slope >= 0 && slope < 1) || (slope <=0 && slope > -1)) {
					if(item instanceof Converter || item instanceof Flow) {
						if(one.x+RADIUS > two.x+RADIUS) {
							g.drawLine(two.x, two.y, two.x + RADIUS/2, two.y - RADIUS );
							g.drawLine(two.x, two.y, two.x + RADIUS/2, two.y + RADIUS );
						} else {
							g.drawLine(two.x, two.y, two.x - RADIUS/2, two.y - RADIUS );
							g.drawLine(two.x, two.y, two.x - RADIUS/2, two.y + RADIUS );
						}
					} else if(item instanceof Stock) {
						if(one.x+Stock.WIDTH/2 > two.x+RADIUS) {
							g.drawLine(two.x, two.y, two.x + RADIUS/2, two.y - RADIUS );
							g.drawLine(two.x, two.y, two.x + RADIUS/2, two.y + RADIUS );
						} else {
							g.drawLine(two.x, two.y, two.x - RADIUS/2, two.y - RADIUS );
							g.drawLine(two.x, two.y, two.x - RADIUS/2, two.y + RADIUS );
						}
					}
				} else if((slope > 1) || (-slope > 1)) {
					if(item instanceof Converter || item instanceof Flow) {
						if(one.y+RADIUS > two.y+RADIUS) {
							g.drawLine(two.x, two.y, two.x-RADIUS, two.y + RADIUS/2 );
							g.drawLine(two.x, two.y, two.x+RADIUS, two.y + RADIUS/2 );
						} else {
							g.drawLine(two.x, two.y, two.x-RADIUS, two.y - RADIUS/2 );
							g.drawLine(two.x, two.y, two.x+RADIUS, two.y - RADIUS/2 );
						}
					} else if(item instanceof Stock) {
						if(one.y+Stock.HEIGHT/2 > two.y+RADIUS) {
							g.drawLine(two.x, two.y, two.x-RADIUS, two.y + RADIUS/2 );
							g.drawLine(two.x, two.y, two.x+RADIUS, two.y + RADIUS/2 );
						} else {
							g.drawLine(two.x, two.y, two.x-RADIUS, two.y - RADIUS/2 );
							g.drawLine(two.x, two.y, two.x+RADIUS, two.y - RADIUS/2 );
						}
					}
				} else if((slope < 1) || (-slope > 1)) {
					if(item instanceof Converter || item instanceof Flow) {
						if(one.y+RADIUS > two.y+RADIUS) {
							g.drawLine(two.x, two.y, two.x-RADIUS, two.y + RADIUS/2 );
							g.drawLine(two.x, two.y, two.x+RADIUS, two.y + RADIUS/2 );
						} else {
							g.drawLine(two.x, two.y, two.x-RADIUS, two.y - RADIUS/2 );
							g.drawLine(two.x, two.y, two.x+RADIUS, two.y - RADIUS/2 );
						}
					} else if(item instanceof Stock) {
						if(one.y+Stock.HEIGHT/2 > two.y+RADIUS) {
							g.drawLine(two.x, two.y, two.x-RADIUS, two.y + RADIUS/2 );
							g.drawLine(two.x, two.y, two.x+RADIUS, two.y + RADIUS/2 );
						} else {
							g.drawLine(two.x, two.y, two.x-RADIUS, two.y - RADIUS/2 );
							g.drawLine(two.x, two.y, two.x+RADIUS, two.y - RADIUS/2 );
						}
					}
				}
			}
		}
	}
	
	/**
	 * Matches the far end of the free left line drawn when no stock is attached. For example,
	 * location (80, 80) with length 150 gives (-70, 100).
	 */
	public Point getLeftEndPoint() {
		return new Point(super.getLocation().x-length, super.getLocation().y+RADIUS);
	}
	
	/**
	 * Matches the far end of the free right line. For example, location (80, 80) gives (80 + 40 +
	 * 150, 100) = (270, 100).
	 */
	public Point getRightEndPoint() {
		return new Point(super.getLocation().x+2*RADIUS+length,super.getLocation().y+RADIUS);
	}
}
