/*
 * Holds named arguments in an insertion-ordered map created on first use, and renders only their
 * values, through Jso.getStream, as "{, args[0]: ..., args[1]: ...}".
 */
package sol.util;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class RestData
{
    private Map<String, Object> args;

    public RestData()
    { }

    public RestData(String key, Map<String, Object> obj)
    {
        args= new LinkedHashMap<String, Object>();
        args.put(key, obj);
    }

    public void addArg(String key, Object arg)
    {
        if(args == null)
        { args= new LinkedHashMap<String, Object>(); }

        args.put(key, arg);
    }//End addArg(key, value)

    /**
     * Keeps the given map itself as the store, replacing all earlier entries.
     */
    public void setArgs(HashMap<String, Object> args)
    { this.args= args; }

    public Map<String, Object> getArgs()
    { return args; }

    public Object getArg(String key)
    { return args == null ? null : args.get(key); }

    public String toString()
    {
        String valueToString= "";
        int i= 0;
        // A null map renders as "{}".
        for(Object arg : (args == null ? new HashMap<String, Object>() : args).values())
        { valueToString+= ", args["+(i++)+"]: "+Jso.getStream(arg); }
          
        return "{"+ valueToString+ "}";
    }//End toString()

}//End class RestData
