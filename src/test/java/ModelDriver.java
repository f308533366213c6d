import java.awt.AWTException;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.BeforeClass;

/**
 * Drives the program as a user does: the real pointer and keys through a Robot, menus, file
 * choosers and message dialogs.
 */
public abstract class ModelDriver
{
	protected static Robot robot;
	protected ModelGUI gui;

	protected static final String EXAMPLE = "examples/population.txt";

	@BeforeClass
	public static void makeRobot() throws AWTException
	{
		robot = new Robot();
	}

	/** A model window built and shown as main does. */
	protected void start() throws Exception
	{
		gui = new ModelGUI();
		gui.start();
		idle(300);
	}

	@After
	public void closeWindows()
	{
		for (Window w : Window.getWindows())
			w.dispose();
	}

	/** Waits for the events posted so far, then the time given. The model's timer never lets the queue idle. */
	protected static void idle(int ms)
	{
		try
		{
			SwingUtilities.invokeAndWait(() -> {});
			Thread.sleep(ms);
			SwingUtilities.invokeAndWait(() -> {});
		}
		catch (Exception e)
		{
			throw new AssertionError(e);
		}
	}

	/** Screen point of a point in the drawing panel, which fills the content pane. */
	protected Point screen(int x, int y)
	{
		Point p = gui.getContentPane().getLocationOnScreen();
		return new Point(p.x + x, p.y + y);
	}

	/** One click in the panel, far enough from the last one not to count as a double click. */
	protected void click(int x, int y)
	{
		robot.delay(600);
		press(x, y);
		release();
	}

	protected void doubleClick(int x, int y)
	{
		click(x, y);
		press(x, y);
		release();
		idle(300);
	}

	protected void press(int x, int y)
	{
		Point p = screen(x, y);
		robot.mouseMove(5, 5);
		robot.mouseMove(p.x, p.y);
		idle(50);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		idle(50);
	}

	protected void release()
	{
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		idle(100);
	}

	protected void drag(int x1, int y1, int x2, int y2)
	{
		robot.delay(600);
		press(x1, y1);
		// in steps of 10 px at most; the first is waited for, so that it is not merged with the
		// next ones and stays on the element
		int steps = Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1)) / 10 + 1;
		for (int i = 1; i <= steps; i++)
		{
			Point p = screen(x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps);
			robot.mouseMove(p.x, p.y);
			idle(i == 1 ? 300 : 5);
		}
		release();
	}

	protected Color pixel(int x, int y)
	{
		Point p = screen(x, y);
		return robot.getPixelColor(p.x, p.y);
	}

	/** Clicks a menu item of the window later on the event thread, since some open modal dialogs. */
	protected static void menu(javax.swing.JFrame frame, int menu, int item)
	{
		JMenuItem m = frame.getJMenuBar().getMenu(menu).getItem(item);
		SwingUtilities.invokeLater(m::doClick);
		idle(200);
	}

	protected static void press(Container c, String text)
	{
		for (AbstractButton b : all(c, AbstractButton.class))
			if (b.getText().trim().equals(text))
			{
				SwingUtilities.invokeLater(b::doClick);
				idle(50);
				return;
			}
		throw new AssertionError("no button " + text);
	}

	protected static void type(Container c, int field, String text) throws Exception
	{
		JTextField f = all(c, JTextField.class).get(field);
		SwingUtilities.invokeAndWait(() -> f.setText(text));
	}

	protected static <T> List<T> all(Component c, Class<T> type)
	{
		List<T> found = new ArrayList<T>();
		if (type.isInstance(c))
			found.add(type.cast(c));
		if (c instanceof Container)
			for (Component child : ((Container)c).getComponents())
				found.addAll(all(child, type));
		return found;
	}

	/** The first showing window that holds a component of the type, waited for up to 5 s. */
	protected static <T> T showing(Class<T> type)
	{
		for (int i = 0; i < 50; i++)
		{
			for (Window w : Window.getWindows())
				if (w.isShowing() && !all(w, type).isEmpty())
					return all(w, type).get(0);
			idle(100);
		}
		throw new AssertionError("no window with " + type.getSimpleName());
	}

	/** The showing window of the type with the title, waited for up to 5 s. */
	protected static <T extends Frame> T window(Class<T> type, String title)
	{
		for (int i = 0; i < 50; i++)
		{
			for (Window w : Window.getWindows())
				if (w.isShowing() && type.isInstance(w) && ((Frame)w).getTitle().equals(title))
					return type.cast(w);
			idle(100);
		}
		throw new AssertionError("no window " + title);
	}

	/** Reads the showing message dialog's text and closes it. */
	protected static String message() throws Exception
	{
		JOptionPane pane = showing(JOptionPane.class);
		String text = String.valueOf(pane.getMessage());
		SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
		idle(100);
		return text;
	}

	/** Answers the file chooser that the menu item opens with the file. */
	protected void choose(int item, File f) throws Exception
	{
		menu(gui, 0, item);
		JFileChooser chooser = showing(JFileChooser.class);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(f);
			chooser.approveSelection();
		});
		idle(300);
	}

	protected void open(String path) throws Exception
	{
		choose(0, new File(path).getAbsoluteFile());
	}

	/** File > Save to a new file, whose lines are returned. */
	protected List<String> save() throws Exception
	{
		File f = File.createTempFile("model", ".txt");
		f.deleteOnExit();
		choose(1, f);
		return Files.readAllLines(f.toPath());
	}
}
