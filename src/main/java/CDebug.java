/*
 * Every method has an empty body, so calls to show, store or paint debug text have no effect.
 */
import javax.microedition.lcdui.Graphics;

public class CDebug
{

	static int indexDebug=0;
	private static String debug = "";

	public static void show(Class c, String s)
	{
	}
	
	public static void show(String s)
	{
	}
	
	public static void setDebug(String s){
	}
	
	public static void appendDebug(String s){
	}
	
	public static void paintDebug(Graphics g){
	}

}
