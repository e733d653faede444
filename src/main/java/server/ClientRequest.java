/*
 * Wraps one HTTP request, built either from a servlet request and response or from a bare query
 * string. Its URL-encoded parameters go into an ordered name list and a map from each name to a
 * String[], and the two are kept in step. In servlet mode it reads the query string and, for POST
 * form bodies, the body parameters too, and output goes to the servlet response. In query-string
 * mode output goes to an in-memory buffer that getOutputBytes reads back. Parsing splits the text
 * on '&' with ParameterString and decodes each side with decode.
 */
package server;

import gl.utilities.Util;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;


public class ClientRequest
{
  public final static String CONTENT_TYPE_JAVA_SERIALIZED_OBJECT = "application/x-java-serialized-object";
  
  public final static String CONTENT_TYPE_FORM = "application/x-www-form-urlencoded";
  private HttpServletResponse servletResponse;
  /**
   * Receives output only when servletResponse is null; getOutputBytes reads it back.
   */
  private ByteArrayOutputStream byteArrayOutputStream;
  public int serverPort;
  public String serverName;
  public String pathInfo;
  
  private String contentType="not set";
  /**
   * Stays -1 unless setContentLength is called; neither constructor reads it from the request.
   */
  private int contentLength = -1;
  private String hostName="not set";
  private String ipAddress="not set";
  /**
   * Empty until a POST body is read, so getPostData does not return null by default.
   */
  private byte[] postData = new byte[0];
  private String queryString;
  /**
   * Names in first-seen order; parameterValues maps each name to a String[], so the two have to be
   * changed together.
   */
  private Vector parameterNames;
  private Hashtable parameterValues;
  private HttpSession httpSession;
  private boolean isCookieRequest=false;
  
  /**
   * Builds a request outside a servlet container: parameters come from the query string only, and
   * output goes to byteArrayOutputStream because servletResponse stays null.
   */
  public ClientRequest(String queryString)
  {
    this.serverPort = 0;
    this.serverName = "notInServer";
    this.pathInfo = ""; 
    this.queryString = queryString;

    this.parameterNames = new Vector();
    this.parameterValues = new Hashtable();
    if (queryString!=null)
      this.parse(queryString,this.parameterNames,this.parameterValues);
    this.byteArrayOutputStream = new ByteArrayOutputStream();
  }
  
  public String getPathInfo()
  {return this.pathInfo;}
  
  /**
   * Query-string parameters are parsed first, then a form-encoded POST body is parsed into the
   * same name list and map, so a name found in both collects values from both.
   */
  public ClientRequest(HttpServletRequest request,HttpServletResponse servletResponse) throws Exception
  {
    this.servletResponse = servletResponse;
    this.serverPort = request.getServerPort();
    this.serverName = request.getServerName();
    this.pathInfo = request.getServletPath();
    this.ipAddress = request.getRemoteAddr();
    this.hostName = request.getRemoteHost();
    // Falls back to the remote address when no host name is reported.
    if (this.hostName==null) this.hostName = this.ipAddress;
    
    this.contentType = request.getContentType();
    if (this.contentType==null)
      contentType="undefined";

    this.queryString=request.getQueryString();
    this.parameterNames = new Vector();
    this.parameterValues = new Hashtable();
    String params = request.getQueryString();
    if (params!=null)
      parse(params,this.parameterNames,this.parameterValues);
    if (request.getMethod().equals("POST"))
    {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      DataInputStream in = new DataInputStream(request.getInputStream());
      // the body is read until end of stream, signalled by an exception
      try
      {
        while(true)
        {
          byte b = in.readByte();
          bos.write(b);
        }
      }
      catch(EOFException e)
      {
        this.postData = bos.toByteArray();
        // Only form-encoded bodies are parsed into parameters; any other body stays available as
        // raw bytes through getPostData.
        if (contentType.equals(ClientRequest.CONTENT_TYPE_FORM))
          parse(new String(this.postData),this.parameterNames,this.parameterValues);
      }
    }
    
    this.isCookieRequest = request.isRequestedSessionIdFromCookie();
    // getSession(true) creates a session when none exists yet.
    this.httpSession = request.getSession(true);
  }
  
  public String getQueryString()
  {return this.queryString;}
  
  public boolean isCookieRequest()
  {return this.isCookieRequest;}
  
  /**
   * Rebuilds a query-like string in name order without re-encoding, e.g. a->[1,2] and b->[x] give
   * a=1&a=2&b=x.
   */
  public String getParameters()
  {
    StringBuffer buff = new StringBuffer();
    for (int i=0; i<this.parameterNames.size();i++)
    {
      String n = this.parameterNames.elementAt(i).toString();
      String[] values=(String[])this.parameterValues.get(n);
      for (int j=0;j<values.length;j++)
      {
        if (buff.length()>0) buff.append('&');
        buff.append(n);
        buff.append('=');
        buff.append(values[j]);
      }
    }
    return buff.toString();
  }
  
  
  /**
   * Replaces both structures wholesale: name order follows the HashMap's iteration order, and
   * values are stored as given, though getParameters(String) casts them to String[].
   */
  public void changeAllParameters(HashMap params)
  {
    Vector newNames = new Vector();
    Hashtable newValues = new Hashtable();
    Iterator it = params.keySet().iterator();
    while (it.hasNext())
    {
      String n = (String)it.next();
      newNames.add(n);
      newValues.put(n,params.get(n));
    }
    this.parameterNames=newNames;
    this.parameterValues=newValues;
  }

  
  public Hashtable getAllRequestParameters()
  {
    // Shallow copy: the map is new, but its String[] arrays are shared with this request.
    return (Hashtable)this.parameterValues.clone();
  }
  
  public void addParameters(String name,String[] values)
  {
    // The name is appended even if already listed, while put replaces the old values, so a
    // repeated add lists the name twice in getParameterNames.
    this.parameterNames.addElement(name);
    this.parameterValues.put(name, values);
  }
  
  public void addParameter(String name,String value)
  {
    this.parameterNames.addElement(name);
    this.parameterValues.put(name,new String[]{value});
  }
  
  public void deleteParameter(String name)
  {
    try
    {
      // Vector.remove drops only the first matching entry of the name list.
      this.parameterNames.remove(name);
      this.parameterValues.remove(name);
    }
    catch(Exception e)
    {}
  }
  
  /**
   * Joins all values with commas, e.g. [1,2] gives 1,2, and returns null for an unknown name
   * rather than throwing as getParameters(String) does.
   */
  public String getParameter(String name) throws Exception
  {
    Object value = this.parameterValues.get(name);
    if (value==null) return null;
    
    StringBuffer buff = new StringBuffer();
    int length = Array.getLength(value);
    for (int i=0;i<length;i++)
    {
      if (i>0) buff.append(',');
      buff.append(Array.get(value,i).toString());
    }
    return buff.toString();
  }
  
  public String[] getParameters(String name) throws Exception
  {
    Object value = this.parameterValues.get(name);
    if (value==null)
      throw new Exception("parameter <"+name+"> not found in request");
    return (String[])value;
  }
  
  public String[] getParameterNames()
  {
    String[] list = new String[this.parameterNames.size()];
    for (int i=0;i<this.parameterNames.size();i++)
    {
      list[i] = this.parameterNames.elementAt(i).toString();
    }
    return list;
  }
  
  /**
   * Gives one comma-joined entry per name, in the same order as getParameterNames.
   */
  public String[] getParameterValues() throws Exception
  {
    String[] list = new String[this.parameterNames.size()];
    for (int i=0;i<this.parameterNames.size();i++)
    {
      String name = this.parameterNames.elementAt(i).toString();
      String[] values = this.getParameters(name);
      StringBuffer buff = new StringBuffer();
      for (int j=0;j<values.length;j++)
      {
        if (buff.length()>0) buff.append(',');
        buff.append(values[j]);
      }
      list[i] = buff.toString();
    }
    return list;
  }
  
  public byte[] getPostData()
  {return this.postData;}
  
  /**
   * Both sendResponse variants write straight to the servlet response, so they need a request
   * built from a servlet.
   */
  public void sendResponse(byte[] response) throws IOException
  {
    this.servletResponse.getOutputStream().write(response);
  }
  
  public void sendResponse(String response) throws IOException
  {
    this.servletResponse.getWriter().write(response);
  }
  public int getContentLength()
  {return this.contentLength;}

  public void setContentLength(int contentLength)
  {this.contentLength = contentLength;}
  
  public String getContentType()
  {return this.contentType;}
  
  /**
   * Also passes the type to the servlet response when there is one; otherwise it only changes the
   * value getContentType returns.
   */
  public void setContentType(String type)
  {
    this.contentType = type;
    if (this.servletResponse!=null)
      this.servletResponse.setContentType(this.contentType);
  }
  
  public void setHeader(String name,String value)
  {
    this.servletResponse.setHeader(name,value);
  }
  
  public String getHostName()
  {return this.hostName;}
  
  public String getIPAddress()
  {return this.ipAddress;}
  
  public HttpSession getHttpSession()
  {return this.httpSession;}
  
  public boolean isServletRequest()
  {
    if (this.servletResponse!=null)
      return true;
    return false;
  }
  
  /**
   * Sends output to the servlet response or, when there is none, to the in-memory buffer.
   */
  public OutputStream getOutputStream() throws Exception
  {
    if (this.servletResponse!=null)
    {
      return this.servletResponse.getOutputStream();
    }
    else
    {
      return this.byteArrayOutputStream;
    }
  }
  
  /**
   * Without a servlet response, each call returns a new PrintWriter over the buffer, and its text
   * reaches the buffer only after flush or close.
   */
  public PrintWriter getWriter() throws Exception
  {
    if (this.servletResponse!=null)
      return this.servletResponse.getWriter();
    else
      return new PrintWriter(this.byteArrayOutputStream);
  }
  
  /**
   * For query-string requests, returns everything written so far through getOutputStream or a
   * flushed writer.
   */
  public byte[] getOutputBytes() throws Exception
  {
    if (this.servletResponse!=null)
      throw new Exception("Can not get response bytes from a servlet HttpServletResponse");
    return this.byteArrayOutputStream.toByteArray();
  }
  
 /**
  * Keeps only pairs whose '=' comes after the first character, e.g. a=1&b&=2&a=3 skips b and =2
  * and leaves names [a] with two values.
  */
 private void parse(String parameters,Vector names,Hashtable values)
 {
   try
   {
     ParameterString p = new ParameterString(parameters,'&');
     // ParameterString counts its entries from 1.
     for (int i=1;i<=p.length();i++)
     {
       String pair = p.stringValue(i);
       int pos = pair.indexOf('=');
       if (pos>0)
       {
         String n = decode(pair.substring(0,pos));
         String v = decode(pair.substring(pos+1));
         
         // repeated names collect their values in one array
         Object value = values.remove(n);
         if (value==null)
         {
           names.addElement(n);
           values.put(n,new String[]{v});
         }
         else
           values.put(n,Util.append(value,new String[]{v}));
       }
     }
   }
   catch(Exception e)
   {
     // A failure stops parsing, but the pairs already stored stay.
     System.err.println("invalid parameter list: "+parameters);
     System.err.println(Util.getStackTrace(e));
   }
 }
  
  /**
   * Turns '+' into a space and %XX into the char with that hex code, e.g. a+b%41 becomes a bA.
   */
  private String decode(String parameter)
  {
    StringBuffer buff = new StringBuffer();
    int value=0;

    char c;
    for (int i=0;i<parameter.length();i++)
    {
      c = parameter.charAt(i);
      switch(c)
      {
        case '+':
          buff.append(' ');
          break;
        case '%':
          // an encoded CR LF pair becomes a single newline
          if (i+5<parameter.length() && parameter.substring(i,i+6).equalsIgnoreCase("%0D%0A"))
          {
            buff.append('\n');
            i+=5;
          }
          else
          {
            try
            {
              // When fewer than two chars follow, substring throws, the catch keeps the '%', and
              // the chars after it are then copied normally.
              value = Integer.parseInt(parameter.substring(i+1,i+3),16);
              i+=2;
            }
            catch(RuntimeException e)
            {
              value = '%'; // a stray '%' is kept as it is
            }
            buff.append((char)value);
          }  
          break;
        default:
          buff.append(c);
      }
    }

    return buff.toString();
  }

}
