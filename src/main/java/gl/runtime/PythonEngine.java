/*
 * Wraps a Jython PythonInterpreter and sends the interpreter's stdout and stderr into one
 * in-memory StdFifo. executeAction runs code and returns whatever the code printed. evaluateAction
 * returns the string form of an expression's value instead. Both are synchronized, so actions on
 * one engine run one at a time, and each reads the capture stream installed by the last
 * getPythonInterpreter() call.
 */
package gl.runtime;

import gl.utilities.Util;

import java.io.ByteArrayOutputStream;

import org.python.util.PythonInterpreter;

/**
 * This class is a wrapper for the Jython interpreter.
 */
public class PythonEngine
{
  public static final int OUTPUT_TO_SYSTEM_OUT = 0;
  public static final int OUTPUT_TO_SYSTEM_ERR = 2;
  public static final int OUTPUT_KEEP_IT = 1;

  private PythonInterpreter interpreter;

  private StdFifo myStdout;

  public PythonEngine()
  {
    getPythonInterpreter();
  }

  /**
   * Creates the interpreter only once but installs a new StdFifo on every call. Output held in the
   * previous capture stream can no longer be reached through dump().
   */
  public PythonInterpreter getPythonInterpreter()
  {
    if (interpreter == null)
    {
      interpreter = new PythonInterpreter();
      System.out.println("PythonInterpreter created");
    }
    myStdout = new StdFifo(OUTPUT_KEEP_IT);
    interpreter.setOut(myStdout);
    interpreter.setErr(myStdout);
    return interpreter;
  }

  public PythonInterpreter getInterpreter(){ return interpreter;}

  public synchronized String executeAction(String action)
    throws Exception
  {
    String retour = null;

    // reformat text for better presence in log file
    int eol = action.indexOf('\n');
    // A multi-line action is logged only by the text after "INFO:" on its first line, or not at
    // all when that marker is absent. Single-line actions, and those starting with a newline, are
    // logged in full.
    if(eol>0)
    {
      String tmp = action.substring(0,eol);
      int pos = tmp.indexOf("INFO:");
      if(pos>=0)
        System.out.println("execute action:" + tmp.substring(pos+"INFO:".length()));
    }
    else
      System.out.println("execute action:\n>>>\n" + action + "\n>>>\n");
    interpreter.exec(action);
    // dump() returns and clears everything printed since the last dump, including text written to
    // stderr.
    retour = myStdout.dump();
    System.out.println(retour);
    return retour;
  }

  public synchronized String evaluateAction(String action)
    throws Exception
  {
    String retour = null;

    int eol = action.indexOf('\n');
    if(eol>0)
    {
      String tmp = action.substring(0,eol);
      int pos = tmp.indexOf("INFO:");
      if(pos>=0)
        System.out.println("evaluate action:" + tmp.substring(pos+"INFO:".length()));
    }
    else
      System.out.println("evaluate action:\n>>>\n" + action + "\n>>>\n");
    // Only the value is returned. Text printed during eval stays in the fifo until the next
    // executeAction.
    retour = interpreter.eval(action).toString();
    System.out.println(retour);
    return retour;
  }

  /**
   * After this call the engine cannot run actions, because interpreter is null.
   */
  public final void destroy()
  {
    interpreter = null;
    myStdout.destroy();
    myStdout = null;
  }

  public static void main(String[] args)
  {
    try
    {
      new PythonEngine().executeAction("dir()");
    }
    catch (Exception e)
    {
      System.out.println("error:" + e.toString() + "\n" + Util.getStackTrace(e));
    }
  }

  // ==============================================================
  // intermediate storage of stdout content
  class StdFifo
    extends ByteArrayOutputStream
    implements Runnable
  {
    private Thread runner;
    private volatile boolean running = false;
    /**
     * With OUTPUT_KEEP_IT, output builds up until dump() is called. The other modes send it to
     * System.out or System.err.
     */
    public int destination = OUTPUT_KEEP_IT;

    public StdFifo(int mode)
    {
      destination = mode;
      running = true;
      runner = new Thread(this);
      runner.setDaemon(true); // the polling never keeps the JVM alive
      runner.start();
    }

    public void run()
    {
      while (running)
      {
        try
        {
          // Every 500 ms, buffered output is written to the system stream for the non-keep modes.
          if (this.size() > 0)
          {
            if (destination != OUTPUT_KEEP_IT)
              dumpToSystem();
          }

          Thread.sleep(500);
        }
        catch (Exception e)
        {
        }
      }
    }

    /**
     * Synchronized with dump(), so printing and reset happen together and no text is both printed
     * and returned.
     */
    private synchronized void dumpToSystem()
    {
      if (destination == OUTPUT_TO_SYSTEM_OUT)
        System.out.print(this.toString());
      else if (destination == OUTPUT_TO_SYSTEM_ERR)
        System.err.print(this.toString());
      reset();
    }

    public synchronized String dump()
    {
      String retour = this.toString();
      reset();
      return retour;
    }

    public final void destroy()
    {
      // Ends the polling loop within one sleep period.
      running = false;
      runner = null;
    }
  }
}
