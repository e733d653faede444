/*
 * Holds a growable list of strings split from one separator-delimited string and reads them back
 * by 1-based index as text, numbers, chars or instances of a class. load splits the input into add
 * calls, and add grows the array through checkOverflow in steps of defaultSize. An index out of
 * range gives a neutral value (null, 0, an empty string or '\0') instead of throwing. toString
 * joins the entries back together with the separator.
 */
package server;

import java.io.Serializable;
import java.lang.reflect.Constructor;


public class ParameterString implements Serializable
{
  private static final int defaultSize=10;
  private String[] parameters;
  private char separator;
  private int nParams = 0;
  
  public ParameterString(char separator)
  {
    this.separator = separator;
    this.parameters = new String[ParameterString.defaultSize];
  }
  public ParameterString(int separator)
  {
    this.separator = (char)separator;
    this.parameters = new String[ParameterString.defaultSize];
  }
  public ParameterString(String values, char separator)
  {
    this.separator = separator;
    this.parameters = new String[ParameterString.defaultSize];
    this.load(values);
  }
  
  /**
   * Resets the count but not the array, then splits. Empty pieces before or between separators are
   * kept, but a trailing separator adds none: &a&&b& gives ["",a,"",b]. Null input returns 0 and
   * leaves the current entries.
   */
  public int load(String values)
  {
    if (values==null) return 0;
    this.nParams=0;
    int begin=0;
    int end=-1;
    
    int maxIndex = values.length();

    try
    {
      while(((begin=end+1) < maxIndex))
      {
        end = values.indexOf(this.separator,begin);
        if (end < 0)
          end = maxIndex;
        String s = values.substring(begin,end);
        this.add(s);
      }
    }
    catch (Exception e)
    {}
    return this.nParams;
  }
  
  public void add(String value)
  {
    this.checkOverflow();
    this.parameters[this.nParams++]=value;
  }
  
  public int length()
  {return this.nParams;}
  

  
  /**
   * Calls the class's public one-String constructor with entry n and retries with "0" if that
   * fails, e.g. Integer.class with abc gives 0; returns null when both attempts fail.
   */
  public Object getInstance(Class objectClass,int n)
  {
    if (n<1 || n>this.nParams) return null;
    
    Object value=null;
    Class[] clsArray = new Class[]{String.class};
    Object[] objectArray = new Object[]{this.parameters[n-1]};
    try
    {
      Constructor c = objectClass.getConstructor(clsArray);
      value = c.newInstance(objectArray);
    }
    catch(Exception e)
    {
      // fall back to an instance built from "0"
      try
      {
        objectArray[0] = "0";
        Constructor c = objectClass.getConstructor(clsArray);
        value = c.newInstance(objectArray);
      }
      catch(Exception e2)
      {
        e2.printStackTrace();
      }
    }
    return value;
  }
  
  public void setParameter(int n,String s)
  {
    if (n<1 || n>this.nParams) return;
    this.parameters[n-1]=s;
  }
  
  public double doubleValue(int n)
  {
    if (n<1 || n>this.nParams) return 0.0;
    // Within range, a non-numeric entry throws NumberFormatException instead of returning 0.
    return (new java.lang.Double(this.parameters[n-1])).doubleValue();
  }
  
  public int intValue(int n)
  {
    if (n<1 || n>this.nParams) return 0;
    return Integer.parseInt(this.parameters[n-1]);
  }
  
  public String stringValue(int n)
  {
    if (n<1 || n>this.nParams) return "";
    return this.parameters[n-1];
  }
  
  public char charValue(int n)
  {
    if (n<1 || n>this.nParams) return '\0';
    return this.parameters[n-1].charAt(0);
  }
  
  @Override
  public Object clone()
  {
    // Copies the entry references into a fresh instance with the same separator.
    ParameterString p = new ParameterString(this.separator);
    p.nParams=0;
    while (p.nParams<this.nParams)
    {
      p.checkOverflow();
      p.parameters[p.nParams]=this.parameters[p.nParams];
      p.nParams++;
    }
    return p;
  }
  
  /**
   * Grows capacity by defaultSize once the array is full, e.g. from 10 to 20 on the eleventh add.
   */
  private void checkOverflow()
  {
    if (this.nParams>=this.parameters.length)
    {
      String[] p = new String[this.parameters.length+ParameterString.defaultSize];
      for (int j=0; j<this.parameters.length; j++) p[j]=this.parameters[j];
      this.parameters = p;
    }
  }
  
  @Override
  public String toString()
  {
    // E.g. [a,b] with '&' gives a&b; an empty list gives an empty string.
    StringBuffer buff = new StringBuffer(this.nParams>0 ? this.parameters[0] : "");
    for (int i=1;i<this.nParams;i++)
    {
      buff.append(this.separator);
      buff.append(this.parameters[i]);
    }
    return buff.toString();
  }
  
}
