/*
 * Tests each job of the model program end to end through ModelDriver: the Robot's pointer and keys
 * on the drawing panel, menus picked by index, and dialogs and file choosers answered. Results are
 * read back from saved files, chart tables and screen pixels. Most tests begin with start(), and
 * save() is the usual check: its four lines hold the run specs, then converters, stocks and flows,
 * with elements joined by "_" and fields by ";". Menus are picked by position (File 0, Elements 1,
 * Run 2, Display 3), so reordering items breaks these tests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** One test for each job of the program, driven through its windows. */
public class JobsTest extends ModelDriver
{
	/**
	 * The color that stock and flow pixels are compared with; pixel() returns the exact screen
	 * color, so another shade fails the check.
	 */
	private static final Color GREEN = Color.GREEN.darker();

	@Test
	public void startShowsMenusAndPaintsTheModel() throws Exception
	{
		start();
		assertEquals("Model", gui.getTitle());
		JMenuBar bar = gui.getJMenuBar();
		String menus = "";
		for (int i = 0; i < bar.getMenuCount(); i++)
			menus += bar.getMenu(i).getText() + " ";
		assertEquals("File Elements Run Display ", menus);
		assertEquals(Color.WHITE, pixel(250, 200));
		// Elements item 0 places a stock around the click; the same click is saved at 250,165 in
		// the next tests, so the stock reaches left to x 250.
		menu(gui, 1, 0);
		click(300, 200);
		// the stock's left edge
		assertEquals(GREEN, pixel(250, 200));
	}

	@Test
	public void appletLaunchesANewModelWindowOnEachClick() throws Exception
	{
		ModelApplet applet = new ModelApplet();
		applet.init();
		applet.start();
		// The applet's first button, found by walking its component tree; invokeAndWait runs each
		// click on the event thread and waits for it to finish.
		JButton button = all(applet, JButton.class).get(0);
		assertEquals("Launch Modeling", button.getText().trim());
		SwingUtilities.invokeAndWait(button::doClick);
		SwingUtilities.invokeAndWait(button::doClick);
		idle(200);
		// Windows are counted over the whole program rather than taken from the applet, so each
		// click must open its own showing ModelGUI titled Model.
		int models = 0;
		for (java.awt.Window w : java.awt.Window.getWindows())
			if (w instanceof ModelGUI && w.isShowing() && ((ModelGUI)w).getTitle().equals("Model"))
				models++;
		assertEquals(2, models);
	}

	@Test
	public void elementsAreAddedWhereClicked() throws Exception
	{
		start();
		menu(gui, 1, 0);
		click(300, 200);
		menu(gui, 1, 1);
		click(500, 400);
		menu(gui, 1, 2);
		click(700, 150);
		assertEquals(Arrays.asList("0.25,100.0", "Object3,680,130,0.0", "Object1,250,165,0.0;", "Object2,480,380,RIGHT;;;;"), save());
		// after Open, a number that a loaded element's name holds is skipped
		open(model("0.25,100.0", "Object1,100,100,0.0_Object3,300,100,0.0", "", ""));
		menu(gui, 1, 2);
		click(500, 300);
		// Object1 and Object3 are taken, so the new converter is named Object4.
		assertEquals("Object1,100,100,0.0_Object3,300,100,0.0_Object4,480,280,0.0", save().get(1));
	}

	@Test
	public void droppedStocksAndFlowsAttachAndSnap() throws Exception
	{
		start();
		menu(gui, 1, 1);
		click(500, 300);
		menu(gui, 1, 0);
		click(150, 150);
		menu(gui, 1, 1);
		click(700, 500);
		// the stock onto the first flow's free left end at (330, 300)
		drag(150, 150, 330, 300);
		// the second flow's right end, 170 px right of its center, onto the stock
		drag(700, 500, 110, 300);
		// A flow's fields after its direction are function tokens, connections, the stock at its
		// left end and the stock at its right end. The stock's list names both flows. Neither drop
		// point is kept: the stock lands at 230,265 and the second flow at 40,280, so dropped
		// elements snap to the end they meet.
		List<String> lines = save();
		assertEquals("Object2,230,265,0.0;Object1,Object3", lines.get(2));
		assertEquals("Object1,480,280,RIGHT;;;Object2;_Object3,40,280,RIGHT;;;;Object2", lines.get(3));
	}

	@Test
	public void connectingGivesTheFlowAConnectionDrawnInBlue() throws Exception
	{
		start();
		menu(gui, 1, 2);
		click(200, 100);
		menu(gui, 1, 1);
		click(500, 300);
		assertFalse(blueNear(350, 200));
		// Clicking the converter selects it; Elements item 3 then joins it to the flow clicked
		// next, which records Object1 in its connections field.
		click(200, 100);
		menu(gui, 1, 3);
		click(500, 300);
		assertEquals("Object2,480,280,RIGHT;;Object1;;", save().get(3));
		// the arrow runs from the converter's bottom (200, 120) to the flow's top (500, 280)
		assertTrue(blueNear(350, 200));
	}

	private boolean blueNear(int x, int y)
	{
		// True if any exact Color.BLUE pixel lies in the 7 by 7 square centered on the panel
		// point.
		return bluePixels(new Rectangle(screen(x - 3, y - 3), new Dimension(7, 7))) > 0;
	}

	@Test
	public void stockAndConverterEditorSetsNameAndValue() throws Exception
	{
		start();
		open(EXAMPLE);
		// (320, 120) lies inside the converter saved at 300,100, which the example names birth; a
		// double-click opens its editor titled with that name.
		doubleClick(320, 120);
		OtherEditor editor = window(OtherEditor.class, "Edit birth");
		type(editor, 0, "rate");
		type(editor, 1, "x");
		press(editor, "Ok");
		// A value that isn't a number is reported and the editor stays open, so the second Ok only
		// needs the value fixed.
		assertEquals("Invalid Value", message());
		assertTrue(editor.isShowing());
		type(editor, 1, "0.2");
		press(editor, "Ok");
		idle(100);
		assertFalse(editor.isShowing());
		// a name that is taken is ignored
		doubleClick(320, 120);
		editor = window(OtherEditor.class, "Edit rate");
		type(editor, 0, "Pop");
		press(editor, "Ok");
		List<String> lines = save();
		assertEquals("rate,300,100,0.2", lines.get(1));
		// The rename also reaches the flow's function tokens and connections, while the attempt to
		// take Pop leaves both names as they were.
		assertEquals("births,250,265,RIGHT;rate,*,Pop;rate,Pop;;Pop", lines.get(3));
	}

	@Test
	public void flowEditorBuildsTheFunctionFromItsKeypad() throws Exception
	{
		start();
		open(EXAMPLE);
		// (270, 285) lies inside the flow births saved at 250,265. Clear then Cancel must leave
		// the function unchanged, as the reopened editor shows.
		doubleClick(270, 285);
		FlowEditor editor = window(FlowEditor.class, "Edit births");
		press(editor, "Clear");
		press(editor, "Cancel");
		doubleClick(270, 285);
		editor = window(FlowEditor.class, "Edit births");
		JTextArea text = all(editor, JTextArea.class).get(0);
		assertEquals("birth*Pop", text.getText());
		// Keys are button labels, with "_" turned into a space. "<- Backspace" drops the 2, "Left
		// Flow" sets the direction, and the text shows birth where Insert was pressed.
		for (String key : "Clear ( Insert + 1 . 5 ) * ~ 2 <-_Backspace 3 Left_Flow".split(" "))
			press(editor, key.replace('_', ' '));
		assertEquals("(birth+1.5)*~3", text.getText());
		type(editor, 0, "out");
		press(editor, "Ok");
		List<String> lines = save();
		assertEquals("Pop,450,250,50.0;out", lines.get(2));
		// Each key press is saved as its own token, so 1.5 becomes 1 . 5; the new name out also
		// replaces births in Pop's flow list.
		assertEquals("out,250,265,LEFT;(,birth,+,1,.,5,),*,~,3;birth,Pop;;Pop", lines.get(3));
	}

	@Test
	public void deleteRemovesTheSelectedElementAndItsLinks() throws Exception
	{
		start();
		open(EXAMPLE);
		// (500, 285) is the center of the stock Pop saved at 450,250, so the click selects it.
		click(500, 285);
		// keys go to the focused window, which no window manager hands on here
		for (int i = 0; i < 50 && !gui.isFocused(); i++, idle(100))
			gui.requestFocus();
		robot.keyPress(KeyEvent.VK_DELETE);
		robot.keyRelease(KeyEvent.VK_DELETE);
		idle(100);
		List<String> lines = save();
		// The stock line is empty, and the flow keeps birth as its only connection and no stock at
		// its right end.
		assertEquals("", lines.get(2));
		assertEquals("births,250,265,RIGHT;birth,*,Pop;birth;;", lines.get(3));
	}

	@Test
	public void runSpecsKeepTheOldValueForABadNumber() throws Exception
	{
		start();
		menu(gui, 2, 1);
		JFrame specs = window(JFrame.class, "Run Specs");
		// Field 0 is DT and field 1 the end time. Each is checked on its own, so the good DT is
		// kept while the bad end time keeps 100.0.
		type(specs, 0, "0.5");
		type(specs, 1, "abc");
		press(specs, "Ok");
		assertFalse(specs.isShowing());
		menu(gui, 2, 1);
		assertEquals("0.5", all(specs, javax.swing.JTextField.class).get(0).getText());
		assertEquals("100.0", all(specs, javax.swing.JTextField.class).get(1).getText());
		// a DT of zero, with which a run would never end, keeps the old value too
		type(specs, 0, "0");
		press(specs, "Ok");
		menu(gui, 2, 1);
		assertEquals("0.5", all(specs, javax.swing.JTextField.class).get(0).getText());
		press(specs, "Cancel");
		assertFalse(specs.isShowing());
	}

	/** Display > Chart, ticks the elements, Run; returns the new chart's table. */
	private JTable chart(int... ticked)
	{
		// Display item 1 opens the chart; each ticked index is an item of the chart's first menu,
		// and Run item 0 then fills the table.
		menu(gui, 3, 1);
		ChartGUI chart = window(ChartGUI.class, "Chart");
		for (int i : ticked)
			menu(chart, 0, i);
		menu(gui, 2, 0);
		return showing(JTable.class);
	}

	private static Object cell(JTable table, int row, String column)
	{
		// The column is found by its header, the element's name, so the check doesn't rest on
		// column order.
		return table.getValueAt(row, table.getColumnModel().getColumnIndex(column));
	}

	@Test
	public void runStepsFlowsBeforeStocksAndResetsValues() throws Exception
	{
		start();
		open(EXAMPLE);
		JTable table = chart(1, 2);
		// Each row's births is a tenth of the previous row's Pop, and Pop gains half of that row's
		// births: 50 + 5 × 0.5 = 52.5, then 52.5 + 5.25 × 0.5 = 55.125. Pop is still saved as
		// 50.0, so a run puts values back to where they started.
		assertEquals(21, table.getRowCount());
		assertEquals(50.0, cell(table, 0, "Pop"));
		assertEquals(5.0, cell(table, 1, "births"));
		assertEquals(52.5, cell(table, 1, "Pop"));
		assertEquals(5.25, cell(table, 2, "births"));
		assertEquals(55.125, cell(table, 2, "Pop"));
		assertEquals("Pop,450,250,50.0;births", save().get(2));
	}

	@Test
	public void graphPlotsTheTickedElementsAfterRun() throws Exception
	{
		start();
		open(EXAMPLE);
		menu(gui, 3, 0);
		GraphGUI graph = window(GraphGUI.class, "Graph");
		// Graph item 2 is ticked before any run, so nothing blue is drawn until Run supplies the
		// data.
		menu(graph, 0, 2);
		assertEquals(0, bluePixels(graph));
		menu(gui, 2, 0);
		assertTrue(bluePixels(graph) > 100);
	}

	@Test
	public void graphDrawsALongRunWithALargeStep() throws Exception
	{
		start();
		// A constant flow of 2 into S over 1000 time units at a DT of 5, i.e. 200 steps.
		open(model("5.0,1000.0", "", "S,300,300,0.0;f", "f,200,300,RIGHT;2;;;S"));
		menu(gui, 3, 0);
		GraphGUI graph = window(GraphGUI.class, "Graph");
		menu(graph, 0, 1);
		menu(gui, 2, 0);
		// the stock's line rises from the plot's bottom left to near its top right
		Graph plot = showing(Graph.class);
		Rectangle area = new Rectangle(plot.getLocationOnScreen(), new Dimension(7, 7));
		area.translate(plot.getWidth()/6 + 1, 25*plot.getHeight()/36 - 8);
		assertTrue(bluePixels(area) > 0);
		area.translate(2*plot.getWidth()/3 - 9, -5*plot.getHeight()/9 + 9);
		assertTrue(bluePixels(area) > 0);
	}

	private static int bluePixels(JFrame frame)
	{
		return bluePixels(new Rectangle(frame.getContentPane().getLocationOnScreen(), frame.getContentPane().getSize()));
	}

	/** Blue pixels on the screen in the area, after the program has had time to paint. */
	private static int bluePixels(Rectangle area)
	{
		// Idling first lets queued paints reach the screen before the capture; only pixels exactly
		// equal to Color.BLUE are counted.
		idle(200);
		BufferedImage image = robot.createScreenCapture(area);
		int count = 0;
		for (int x = 0; x < image.getWidth(); x++)
			for (int y = 0; y < image.getHeight(); y++)
				if (image.getRGB(x, y) == Color.BLUE.getRGB())
					count++;
		return count;
	}

	@Test
	public void chartHasARowForEachStepOfAFractionalRun() throws Exception
	{
		start();
		menu(gui, 2, 1);
		JFrame specs = window(JFrame.class, "Run Specs");
		type(specs, 0, "3");
		type(specs, 1, "10");
		press(specs, "Ok");
		menu(gui, 1, 0);
		click(300, 200);
		JTable table = chart(0);
		assertEquals(2, table.getColumnCount());
		assertEquals("Time", table.getColumnName(0));
		assertEquals("Object1", table.getColumnName(1));
		// DT 3 and end 10 give five rows at times 0, 3, 6, 9 and 12, so the step that passes the
		// end time is still listed.
		assertEquals(5, table.getRowCount());
		for (int i = 0; i < 5; i++)
			assertEquals(3.0 * i, table.getValueAt(i, 0));
		// values keep four decimals at any size
		closeWindows();
		start();
		open(model("1.0,1.0", "c,100,100,-300000.25", "", ""));
		// The converter's value of -300000.25 must come back unchanged in the table.
		assertEquals(-300000.25, cell(chart(0), 0, "c"));
	}

	@Test
	public void saveWritesTheFourLinesThatOpenRead() throws Exception
	{
		start();
		open(EXAMPLE);
		assertEquals("population.txt", gui.getTitle());
		// Open then Save returns the file's lines unchanged, and the title follows the file last
		// opened or saved.
		assertEquals(Files.readAllLines(new File(EXAMPLE).toPath()), save());
		assertTrue(gui.getTitle().startsWith("model"));
		// a file that can't be written is reported, and the title stays
		String title = gui.getTitle();
		File file = File.createTempFile("model", ".txt");
		file.deleteOnExit();
		// A path under a regular file can't be created, so the save fails.
		choose(1, new File(file, "model.txt"));
		assertTrue(message().startsWith("Could not save"));
		assertEquals(title, gui.getTitle());
	}

	@Test
	public void openMatchesConnectionsToFlowsSavedLater() throws Exception
	{
		List<String> lines = Arrays.asList("1.0,3.0", "c1,100,100,3.0", "S,300,300,0.0;f1", "f1,200,300,RIGHT;f2,*,2;f2;;_f2,200,100,RIGHT;c1;c1;;");
		start();
		open(model(lines.toArray(new String[0])));
		assertEquals(lines, save());
		// f1's function f2 * 2 names f2, which comes after f1 in the line; f2's function is c1,
		// whose value is 3, so f1 is 6 in row 1.
		assertEquals(6.0, cell(chart(1), 1, "f1"));
	}

	/** A temporary model file of the lines. */
	private static String model(String... lines) throws Exception
	{
		// Writes the lines to a temp file that is deleted when the JVM exits, and returns its path
		// for open().
		File f = File.createTempFile("model", ".txt");
		f.deleteOnExit();
		Files.write(f.toPath(), Arrays.asList(lines));
		return f.getPath();
	}

	@Test
	public void openRestoresAFlowWithNoFunction() throws Exception
	{
		start();
		menu(gui, 1, 1);
		click(500, 300);
		menu(gui, 1, 0);
		click(150, 150);
		File f = File.createTempFile("model", ".txt");
		f.deleteOnExit();
		// The saved flow has no function tokens. Opening the file in a new window must still draw
		// the stock, whose left edge is at x 100 (click 150 less 50), and the flow at x 480.
		choose(1, f);
		start();
		choose(0, f);
		assertEquals(f.getName(), gui.getTitle());
		assertEquals(GREEN, pixel(100, 150));
		assertEquals(GREEN, pixel(480, 300));
	}

	@Test
	public void helpExplainsTheEditor() throws Exception
	{
		start();
		// File item 2 shows the help message.
		menu(gui, 0, 2);
		assertTrue(message().startsWith("To create an element"));
	}

	@Test
	public void exitEndsTheProgramWithStatusOne() throws Exception
	{
		String java = System.getProperty("java.home") + "/bin/java";
		// Runs this class's main in a child JVM on the same class path. Status 1 with no output
		// means File > Exit ended it before main's own exit with status 2.
		Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "JobsTest").redirectErrorStream(true).start();
		String output = new String(p.getInputStream().readAllBytes());
		assertEquals(output, 1, p.waitFor());
		assertEquals("", output);
	}

	/** The child program of the exit test: File > Exit in a started model window. */
	public static void main(String[] args)
	{
		ModelGUI g = new ModelGUI();
		g.start();
		g.getJMenuBar().getMenu(0).getItem(3).doClick();
		System.exit(2);
	}
}
