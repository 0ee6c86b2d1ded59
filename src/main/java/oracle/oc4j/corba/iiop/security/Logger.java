/*
 * Writes security messages as single lines, each tagged with a padded level prefix, to a static
 * stream that defaults to standard output and can be replaced through setPrintStream. The fine,
 * finer and finest levels print only when their constant flag is true; with the values set here
 * they print nothing.
 */
package oracle.oc4j.corba.iiop.security;

import java.io.PrintStream;

/**
 * <p>
 * Utility for logging security messages
 * </p>
 */

public class Logger
{
	public static final boolean severeOn	= true;
	public static final boolean warningOn	= true;
	public static final boolean infoOn		= true;
	public static final boolean configOn	= true;
	public static final boolean fineOn		= false;
	public static final boolean finerOn		= false;
	public static final boolean finestOn	= false;

	/**
	 * Shared by every caller, so one setPrintStream call redirects all later output.
	 */
	private static PrintStream s_stream = System.out;

	public static void setPrintStream (PrintStream stream)
	{
        s_stream = stream;
	}
	
	public static void severe (String msg)
	{
		// TBD: log to the Logger
		System.out.println ("ERROR:   " + msg);
	}
	
	public static void warning (String msg)
	{
		s_stream.println ("WARNING: " + msg);
	}

	public static void info (String msg)
	{
		s_stream.println ("INFO:    " + msg);
	}
	
	public static void config (String msg)
	{
		s_stream.println ("CONFIG:  " + msg);
	}
	
	public static void fine (String msg)
	{
	    if (fineOn) s_stream.println ("FINE:    " + msg);
	}
	
	public static void finer (String msg)
	{
	    if (finerOn) s_stream.println ("FINER:   " + msg);
	}
	
	public static void finest (String msg)
	{
	    if (finestOn) s_stream.println ("FINEST:  " + msg);
	}
	
	public static void methodentry(String msg)
	{
	    // For methodentry("init") with fineOn true, this prints "FINE:    ++++ Entered init()" and
	    // then a bare "FINE:    " line.
	    fine("++++ Entered " + msg + "()");
	    fine("");
	}
}
