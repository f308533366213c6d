import javax.swing.JFrame;

/**
 * Stands in for an applet viewer, which this Java no longer has: it does the host's part for
 * ModelApplet (init, start) and shows it in a window that exits on close.
 */
public class AppletHost
{
	public static void main(String[] args)
	{
		ModelApplet applet = new ModelApplet();
		applet.init();
		applet.start();
		
		JFrame frame = new JFrame("ModelApplet");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setBounds(100, 100, 300, 150);
		frame.add(applet);
		frame.setVisible(true);
	}
}
