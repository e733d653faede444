/*
 * Runs an external program on a background thread, sends its stdout and stderr to listeners in
 * chunks, and keeps a bounded copy of each. The constructors and start() hand control to run().
 * run() builds the command line and calls Runtime.exec. It then starts two reader threads and a
 * Worker that waits for the exit code, waiting on each for at most the timeout, and destroys the
 * process. State moves from NOT_STARTED to STARTING, STARTED and FINISHED. Callers poll
 * isFinished() before reading the logs and getExitCode().
 */
package gl.runtime;

import gl.utilities.Util;

import java.awt.AWTEventMulticaster;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.util.concurrent.TimeoutException;

import javax.swing.JComponent;

public class Execution
   implements Runnable
{
  /**
   * The state values are also indexes into STATE_STRING, so the two must stay in the same order.
   */
  public static final int NOT_STARTED = 0;
  public static final int STARTING = 1;
  public static final int STARTED = 2;
  public static final int FINISHED = 3;
  public static final String[] STATE_STRING = {"NOT_STARTED", "STARTING", "STARTED", "FINISHED"};

  /**
   * Every listener message starts with one of these prefixes. A single ActionListener can then
   * tell progress info from stdout chunks and stderr chunks by the first two characters of the
   * action command.
   */
  public static final String LISTENER_INFO   ="0|";
  public static final String LISTENER_STDOUT ="1|";
  public static final String LISTENER_STDERR ="2|";

  private java.io.File workingDir;

  private String appName = null;
  private String command = null;
  private String commands[] = null;
  private String arguments[] = null;
  private Process proccess;
  /**
   * -999 means no exit code has been recorded yet. The error path in run() reads it to decide
   * whether to replace it with -1.
   */
  private int  proccessExitCode = -999;
  /**
   * Written by the runner thread and read by callers polling isRunning() or isFinished().
   */
  private volatile boolean running = false;
  private volatile int state = NOT_STARTED;
  private boolean DEBUG = false;

  private ActionListener listener;

  private String startingErrorLog;
  private Thread stdoutReaderThread;
  private StdoutReader stdoutReader;
  private StringBuffer stdoutLog;

  private Thread stderrReaderThread;
  private StderrReader stderrReader;
  private StringBuffer stderrLog;

  /**
   * Number of characters collected before one stdout or stderr chunk is sent to the listener.
   */
  private int stdLogGranularity = 80;
  /**
   * Used separately for the wait on the Worker and for each reader join. The total wait after
   * start can therefore approach three times this value.
   */
  private int timeout = 60000; // ms
  /**
   * Character count at which a log buffer drops its older half.
   */
  private int maxStdSize = 32 * 1024;
  /** optional visual component */
  JComponent visual;


  /**
   * With launch false nothing runs until start() is called. This lets setTimeout, setMaxStdSize or
   * setDebug take effect first.
   */
  public Execution(String[] _commands, String[] _arguments,
                   ActionListener actionListener,
                   String _appName, File _workingDir,
                   boolean launch)
  {
    appName = _appName;
    commands = _commands;
    arguments = _arguments;
    addActionListener(actionListener);
    workingDir = _workingDir;

    if (launch)
    {
      Thread runner = new Thread(this);// start execution
      // State is set to STARTING before the thread starts. Pollers therefore never see NOT_STARTED
      // once launching has begun.
      state = STARTING;
      if (DEBUG)
      {
        System.out.println(" state:" + STATE_STRING[state]);
      }
      runner.start();
    }
  }

  /**
   * Launches at once. Setters called after this constructor compete with the runner thread, which
   * reads them later in run().
   */
  public Execution(String[] _commands, String[] _arguments,
                   ActionListener actionListener,
                   String _appName, File _workingDir)
  {
    appName = _appName;
    commands = _commands;
    arguments = _arguments;
    addActionListener(actionListener);
    workingDir = _workingDir;

    Thread runner = new Thread(this);// start execution
    state = STARTING;
    if (DEBUG)
      System.out.println(" Execution state:" + STATE_STRING[state]);
    runner.start();
  }

  /**
   * Single-string form: the command is split on whitespace. Without arguments it is passed as one
   * string to Runtime.exec(String).
   */
  public Execution(String _command, String[] _arguments,
                   ActionListener actionListener,
                   String _appName, File _workingDir,
                   boolean launch)
  {
    appName = _appName;
    command = _command;
    arguments = _arguments;
    addActionListener(actionListener);
    workingDir = _workingDir;

    if (launch)
    {
      Thread runner = new Thread(this);// start execution
      state = STARTING;
      if (DEBUG)
        System.out.println(" Execution state:" + STATE_STRING[state]);
      runner.start();
    }
  }

  public Execution(String _command, String[] _arguments,
                   ActionListener actionListener,
                   String _appName, File _workingDir)
  {
    command = _command;
    arguments = _arguments;
    addActionListener(actionListener);
    appName = _appName;
    workingDir = _workingDir;

    Thread runner = new Thread(this);// start execution
    state = STARTING;
    if (DEBUG)
      System.out.println(" Execution state:" + STATE_STRING[state]);
    runner.start();
  }

  /**
   * run() reads timeout only when it starts waiting on the process. A value set after that point
   * does not apply to the current run.
   */
  public void setTimeout(int t)
  {
    timeout = t;
    if (DEBUG)
      System.out.println("Execution set timeout:" + timeout);
  }

  public void setMaxStdSize(int s)
  {
    maxStdSize = s;
    if (DEBUG)
      System.out.println("Execution set max std buffer size:" + maxStdSize);
  }

  public int getMaxStdSize()
  {
    return maxStdSize;
  }

  public void setLogGranularity(int s)
  {
    stdLogGranularity = s;
    if (DEBUG)
      System.out.println("Execution set stdLogGranularity:" + maxStdSize);
  }

  public int getLogGranularity()
  {
    return stdLogGranularity;
  }

  /**
   * Each call starts a new thread on the same object, and that thread replaces the log buffers and
   * process.
   */
  public void start()
  {
    Thread runner = new Thread(this);// start execution
    state = STARTING;
    if (DEBUG)
      System.out.println(" Execution state:" + STATE_STRING[state]);
    runner.start();
  }

  /**
   * AWTEventMulticaster returns the other operand when one side is null. A null listener passed to
   * a constructor therefore leaves the chain unchanged.
   */
  public synchronized void addActionListener(ActionListener actionListener)
  {
    listener = AWTEventMulticaster.add(listener, actionListener);
  }

  public synchronized void removeActionListener(ActionListener actionListener)
  {
    listener = AWTEventMulticaster.remove(listener, actionListener);
  }

  // ##############################################################
  // Execution thread
  // ==============================================================
  public void run()
  {
    if (DEBUG)
      System.out.println("##  Execution thread:" + Thread.currentThread().getName());

    try
    {
      Thread.sleep(50L);
    }
    catch (Exception e) {; }

    // Fresh buffers on each run. The reader threads receive these exact instances and append to
    // them.
    stdoutLog = new StringBuffer();
    stderrLog = new StringBuffer();

    try
    {
      notifyListener(LISTENER_INFO +"Execution '" + appName + "' starting");

      Runtime runtime = java.lang.Runtime.getRuntime();
      proccess = null;

      // Used only in messages. For commands {"ls","-al"} the loop gives "ls -al"; for the
      // single-string form it is the command as given.
      String executedCommand="";
      if(commands != null)
      {
        for(int j=0;j<commands.length; j++)
        {
          if(executedCommand.length() >0)
            executedCommand += " ";
          executedCommand += commands[j];
        }
      }
      else
        executedCommand = command;

      // The per-argument info messages are built only when someone is listening.
      if (listener != null)
      {
        if (arguments != null)
        {
          for (int i = 0; i < arguments.length; i++)
          {
            notifyListener(LISTENER_INFO + "argument[" + i + "]=" + arguments[i]);
          }
        }
        else
          notifyListener(LISTENER_INFO + "arguments is null");
      }

      // the arguments follow the command on its command line
      String[] commandLine = commands;
      // Example: command "ls  -al" with arguments {"/tmp"} is split into {"ls","-al"} and the
      // arguments are appended to it. If there are no arguments in the single-string form,
      // commandLine stays null.
      if (arguments != null)
        commandLine = (String[]) Util.append(commands != null ? commands : command.trim().split("\\s+"), arguments);

      if (workingDir != null)
      {
        notifyListener(LISTENER_INFO + "Execute command='" + executedCommand + "'  arguments:':" + arguments + "'  work_dir:'" + workingDir + "'");
        if (DEBUG)
          System.out.println("Execute command='" + executedCommand + "'  arguments:'" + arguments + "'  work_dir:'" + workingDir + "'");
        // A null commandLine selects exec(String), which does its own whitespace tokenizing.
        if(commandLine== null)
          proccess = runtime.exec(command, null, workingDir);
        else
          proccess = runtime.exec(commandLine, null, workingDir);
      }
      else
      {
        notifyListener(LISTENER_INFO + "Execute command='" + executedCommand + "'  arguments:'" + arguments + "'");
        if (DEBUG)
          System.out.println("Execute command='" + executedCommand + "'  arguments:" + arguments + "'");
        if(commandLine== null)
          proccess = runtime.exec(command);
        else
          proccess = runtime.exec(commandLine);
      }

      // prepare stdout/stderr readers
      stdoutReader = new StdoutReader(proccess, stdoutLog);
      stderrReader = new StderrReader(proccess, stderrLog);

      if (proccess != null)
      {
        stdoutReaderThread = new Thread(stdoutReader);
        stderrReaderThread = new Thread(stderrReader);

        // Both pipes are drained while the process runs. A child writing more than the pipe can
        // hold would otherwise block and never exit.
        stderrReaderThread.start();
        stdoutReaderThread.start();

        state = STARTED;
        running = true;
        
        // waitFor runs on the Worker so that join(timeout) can bound the wait. waitFor itself has
        // no time limit here.
        Worker worker = new Worker(proccess);
        worker.start();
        try
        {
          worker.join(timeout);
          // A null exit means the Worker did not return within the timeout. The TimeoutException
          // reaches the outer catch, which sets the exit code to -1 and marks the run FINISHED.
          if (worker.exit == null)
          {
            throw new TimeoutException();
          }
          proccessExitCode = worker.exit;
          // Waiting for the readers means the logs hold all output that was read before the state
          // becomes FINISHED.
          stdoutReaderThread.join(timeout);
          stderrReaderThread.join(timeout);
          if (DEBUG)
            System.out.println(" process exit value="+proccessExitCode);

        }
        catch (InterruptedException ex)
        {
          notifyListener(LISTENER_INFO + "Execution '" + appName + "' timeout");
          worker.interrupt();
          Thread.currentThread().interrupt();
          throw ex;
        }
        finally
        {
          // Runs on every path out of the wait: normal exit, timeout and interruption. A timed-out
          // child is killed this way.
          proccess.destroy();
        }
        worker = null;
        
        notifyListener(LISTENER_INFO + "Execution '" + appName + "' terminated");
      }
      else
      {
        proccessExitCode = -1;
        notifyListener(LISTENER_INFO + "Execution '" + appName + "' starting problem");
      }
      state = FINISHED;
      running = false;
    }
    catch (Exception e)
    {
      startingErrorLog = e.toString();
      System.err.println("Error:" + startingErrorLog);
      e.printStackTrace();
      // A real exit code recorded before the failure is kept; otherwise -1 marks the failure.
      if (proccessExitCode == -999)
        proccessExitCode = -1;
      notifyListener(LISTENER_INFO + "Execution '" + appName + "' run ERROR:" + e.toString() + "\n" + Util.getStackTrace(e));
      if (startingErrorLog != null)
        notifyListener(LISTENER_STDERR + " execution '" + appName + "' starting error log:" + startingErrorLog);
      // The stack trace is added to stderrLog so getStderrOutput() also shows why the run failed.
      stderrLog.append(Util.getStackTrace(e));
      state = FINISHED;
      running = false;
    }
  }

  /**
   * Thread that blocks in waitFor and stores the exit value for run() to read after the join.
   */
  private static class Worker extends Thread {
    private final Process process;
    /**
     * Boxed so that null can mean waitFor has not returned.
     */
    private Integer exit;
    private Worker(Process process) {
      this.process = process;
    }
    public void run() {
      try {
        exit = process.waitFor();
      } catch (InterruptedException ignore) {
      }
    }
  }
  
  // ==============================================================
  // Execution thread
  // ##############################################################

  public String getStdoutOutput()
  {
    return stdoutLog.toString();
  }

  public String getStderrOutput()
  {
    return stderrLog.toString();
  }

  /**
   * Destroying the process makes the Worker's waitFor return. run() then finishes along its normal
   * path.
   */
  public void stop()
  {
    System.out.println("@@@@@@@@@@@@ STOP");
    notifyListener(LISTENER_INFO + "Execution '" + appName + "' stopped");
    if (proccess != null)
    {
      System.out.println("@@@@@@@@@@@@ will destroy process");
      proccess.destroy();

      System.out.println("@@@@@@@@@@@@ process destroyed");
    }
  }

  public boolean isRunning()
  {
    return running;
  }

  /**
   * Also true after a failed run, because the error path sets FINISHED too.
   */
  public boolean isStarted()
  {
    return ((state == STARTED) || (state == FINISHED));
  }

  public boolean isFinished()
  {
    return (state == FINISHED);
  }

  public String getCommand()
  {
    return command;
  }

  public String getAppName()
  {
    return appName;
  }

  public void setDebug(boolean b)
  {
    DEBUG = b;
  }

  public boolean getDebug()
  {
    return DEBUG;
  }

  /**
   * The reader threads keep the old buffer instances. Output read after this call does not reach
   * the new buffers.
   */
  public void clean()
  {
    stderrLog = new StringBuffer();
    stdoutLog = new StringBuffer();
  }

  /**
   * Uses only the single command string. For the array constructors only the arguments appear.
   * Example: "ls" and {"-a"} give "ls  -a ".
   */
  public String getCommandLine()
  {
    StringBuffer out = new StringBuffer();
    if (command != null)
    {
      out.append(command + "  ");
    }
    if (arguments != null)
    {
      for (int i = 0; i < arguments.length; i++)
      {
        out.append(arguments[i] + " ");
      }
    }
    return out.toString();
  }

  /**
   * These need the process to exist. Its stdout and stderr are already being consumed by the
   * reader threads.
   */
  public InputStream getInputStream() { return proccess.getInputStream(); }
  public OutputStream getOutputStream() { return proccess.getOutputStream(); }

  public InputStream getErrorStream() { return proccess.getErrorStream(); }

  public int getExitCode()
  {
    return proccessExitCode;
  }

  public String getInfo()
  {
    StringBuffer buff = new StringBuffer("appname:");
    buff.append(appName + "\n");
    buff.append("command:" + command + "\n");
    buff.append("state:" + STATE_STRING[state] + "\n");
    buff.append("proccessExitCode:" + proccessExitCode + "\n");
    buff.append("\nstdoutLog:\n" + stdoutLog.toString() + "\n");
    buff.append("\nstderrLog:\n" + stderrLog.toString() + "\n");
    return buff.toString();
  }

  /**
   * Synchronized so that messages from the runner and both reader threads reach the listener one
   * at a time.
   */
  private synchronized void notifyListener(String message)
  {
    if (listener != null)
    {
      listener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_FIRST, message));
    }
  }

  /**
   * Internal class used to read execution standard output (stdout).
   */
  private class StdoutReader
  implements Runnable
  {
    private StringBuffer aBuffer;
    private Process process;

    public StdoutReader(Process proc, StringBuffer buffer)
    {
      if (DEBUG)
        System.out.println("Execution StdoutReader created");
      aBuffer = buffer;
      process = proc;
    }

    public void run()
    {
      if (DEBUG)
        System.out.println("Execution StdoutReader run");
      try
      {
        // Decodes with the platform default charset, one character per read.
        Reader in = new InputStreamReader(process.getInputStream());
        StringBuffer smallBuffer = new StringBuffer();
        int ch;
        while ((ch = in.read()) != -1)
        {
          // Example with maxStdSize 32768: the cut is at 16384, or just past the first newline
          // found after that point. The text before the cut is deleted and "... truncated\n" is
          // put in front, leaving roughly half the cap.
          if (aBuffer.length() >= maxStdSize)
          {
            // drop the first half, cutting at a line end when possible
            int cutPos = maxStdSize / 2;
            int pos = aBuffer.indexOf("\n", cutPos);
            if(pos>cutPos)
              cutPos = pos+1;
            aBuffer.delete(0, cutPos);
            aBuffer.insert(0, "... truncated\n");
          }
          aBuffer.append((char) ch);
          smallBuffer.append((char) ch);
          // smallBuffer is renewed after each send, so this fires when it holds exactly
          // stdLogGranularity characters. With 80 and 200 characters read, the sends are 80, 80,
          // then 40 after end of stream.
          if (smallBuffer.length() % stdLogGranularity == 0)
          {
            if (DEBUG)
              System.out.println("Execution StdoutReader notify:" + smallBuffer.toString());
            notifyListener(LISTENER_STDOUT + smallBuffer.toString());
            smallBuffer = new StringBuffer();
          }
        };
        // Sends the last partial chunk, which is shorter than the granularity.
        if (smallBuffer.length() > 0)
        {
          notifyListener(LISTENER_STDOUT + smallBuffer.toString());
        }
        if (DEBUG)
          System.out.println("Execution StdoutReader end, readed:\n" + aBuffer.toString());
      }
      catch (Exception e1)
      {
        System.err.println("Execution Error getting execution inputStream:" + e1.toString());
        e1.printStackTrace();
      }
      if (DEBUG)
        System.out.println("Execution StdoutReader end!");
    }

  }

  /**
   * Internal class for reading execution's standard error (stderr)
   */
  private class StderrReader
  implements Runnable
  {
    private StringBuffer aBuffer;
    private Process process;

    public StderrReader(Process proc, StringBuffer buffer)
    {
      if (DEBUG)
        System.out.println("Execution StderrReader created");
      aBuffer = buffer;
      process = proc;
    }

    public void run()
    {
      if (DEBUG)
        System.out.println("Execution StderrReader run");
      try
      {
        Reader err = new InputStreamReader(process.getErrorStream());
        StringBuffer smallBuffer = new StringBuffer();
        int ch;
        while ((ch = err.read()) != -1)
        {
          if (aBuffer.length() >= maxStdSize )
          {
            // Same truncation rule as the stdout reader: keep about the newer half and cut at a
            // line end where one follows the midpoint.
            int cutPos = maxStdSize / 2;
            int pos=aBuffer.indexOf("\n", cutPos);
            if(pos>cutPos)
              cutPos = pos+1;
            aBuffer.delete(0, cutPos);
            aBuffer.insert(0, "... truncated\n");
          }
          aBuffer.append((char) ch);
          smallBuffer.append((char) ch);
          if (smallBuffer.length() % stdLogGranularity == 0)
          {
            if (DEBUG)
              System.out.println("Execution StderrReader notify:" + smallBuffer.toString());
            notifyListener(LISTENER_STDERR + smallBuffer.toString());
            smallBuffer = new StringBuffer();
          }
        };
        if (smallBuffer.length() > 0)
        {
          notifyListener(LISTENER_STDERR + smallBuffer.toString());
        }
        if (DEBUG)
          System.out.println("Execution StderrReader end, readed:\n" + aBuffer.toString());
      }
      catch (Exception e1)
      {
        System.err.println("Execution Error getting execution errorStream:" + e1.toString());
        e1.printStackTrace();
      }
      if (DEBUG)
        System.out.println("Execution StderrReader end!");
    }

  }

  public void setVisual(JComponent component)
  {
    visual = component;
  }

  public JComponent getVisual()
  {
    return visual;
  }

  /**
   * Stops both reader threads and the child when the object is collected, if they still exist.
   */
  protected void finalize()
          throws Throwable
  {
    try
    {
      if (stderrReaderThread != null)
        stderrReaderThread.interrupt();
      if (stdoutReaderThread != null)
        stdoutReaderThread.interrupt();
      if (proccess != null)
        proccess.destroy();
    }
    catch (Exception e)
    {
      System.err.print("finalize error:" + e.toString());
      e.printStackTrace();
    }
    super.finalize();
  }


  // ==============================================================
  // For test purpose
  // ##############################################################
  public static void main(String[] args)
  {
    // Joins the program arguments with spaces into one command string. Without arguments it uses
    // "ls -al /tmp".
    String allArgs = "";
    if (args.length > 0)
    {
      for (int i = 0; i < args.length; i++)
      {
        if (allArgs.length() > 0)
          allArgs += " ";
        allArgs += args[i];
      }
    }
    else
      allArgs = "ls -al /tmp";

    Execution exec = null;
    try
    {
      // launch is false so that setDebug(true) takes effect before start() runs the command.
      exec = new Execution(allArgs,
                           null,
                           null,
                           "test",
                           null,
                           false);
      exec.setDebug(true);
      exec.start();
    }
    catch (Exception e)
    {
      System.err.println("ERR1:" + e.toString());
      e.printStackTrace();
    }

    try
    {
      // Polls every 100 ms. Both logs are complete once the state is FINISHED.
      while (!exec.isFinished())
      { // polling, waiting for the end
        Thread.sleep(100);
      }
      ByteArrayOutputStream bout = new ByteArrayOutputStream();
      bout.write(("@@@@@ OUT\n").getBytes());
      bout.write(exec.getStdoutOutput().getBytes());
      bout.write(("@@@@@ end OUT\n").getBytes());
      Util.writeFile("./res_out.txt", bout.toByteArray());

      bout = new ByteArrayOutputStream();
      bout.write(("@@@@@ OUT\n").getBytes());
      bout.write(exec.getStderrOutput().getBytes());
      bout.write(("@@@@@ end OUT\n").getBytes());
      Util.writeFile("./res_err.txt", bout.toByteArray());
      System.out.println("\nfiles written");
    }
    catch (Exception e)
    {
      System.err.println("ERR2:" + e.toString());
      e.printStackTrace();
    }
  }
}
