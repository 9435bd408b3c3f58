/*
 * Reads servlet request parameters as int/Integer, float, double, String or GregorianCalendar
 * values, and returns a caller-supplied default when a parameter is missing, blank or does not
 * parse. Each typed reader first calls isEnctypeMultipart. For a multipart/form-data body it looks
 * the name up in a FileUpload's mime-part map, building and uploading a FileUpload itself when
 * none is passed. Otherwise it uses getParameter. The shorter overloads box or unbox the default,
 * or fill in the missing arguments, and forward to one full-argument reader per type.
 * getAllParameters picks names by regular expression and dispatches on the TP_ codes to those
 * readers, sharing one FileUpload across all matched names.
 */
package sol.util;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.rawsocket.jspupload.FileUpload;
import org.rawsocket.jspupload.MimeBodyPart;

public class RequestUtilities
{
    /**
     * Case conversion applied to string parameters. This is
     * used with: RequestUtilities.getParameterAsString(request= ..., 
     * "nameParameter", null, false, RequestUtilities.LOWER_CASE).
     */
    public static final int NORMAL_CASE= 0;
    public static final int LOWER_CASE= 1;
    public static final int UPPER_CASE= 2;

    /**
     * Codes for the type argument of getAllParameters; each selects the matching getParameterAs
     * reader, and a code outside this set makes every matched name yield the default itself.
     */
    public static final int TP_INTEGER= 0;
    public static final int TP_FLOAT= 1;
    public static final int TP_DOUBLE= 2;
    public static final int TP_STRING= 3;
    public static final int TP_GREGORIAN_CALENDAR= 4;

    /**
     * Returns null when there is no session, otherwise whatever attribute is stored under the
     * name, which may itself be null.
     */
    public static Object getParameterFromSession(HttpSession session,
        String nameParameter)
    {
        return session != null ? session.getAttribute(nameParameter) : null;
    }

    /**
     * Collects parameter names that match the regular expression as a whole, because
     * String.matches needs a full match: with ".*name..", "firstname01" matches but "name" and
     * "firstname1x2" do not. Only getParameterNames is read, not multipart parts, and an invalid
     * expression throws PatternSyntaxException.
     */
    public static ArrayList<?> getAllNamesOfParameters(ServletRequest request, 
        String nameWithMatch)
    {
        ArrayList<String> list= new ArrayList<String>();
        Enumeration<?> names= request.getParameterNames();

        // A null enumeration yields an empty list instead of failing.
        while(names != null && names.hasMoreElements())
        {
            String name= (String) names.nextElement();
            if(name.matches(nameWithMatch))
            { list.add(name); }
        }//End while(names.hasMoreElements())

        return list;
    }//End getAllNamesOfParameters(request, ".*name..")

    /**
     * Passes no FileUpload, so a multipart body is parsed on demand, and a trailing CR LF is kept
     * on strings.
     */
    public static ArrayList<?> getAllParameters(ServletRequest request, 
        String nameWithMatch, int type, Object valueDefaut)
    { return getAllParameters(request, nameWithMatch, type, 
        valueDefaut, null, false); }

    /**
     * Returns the converted value of every parameter whose whole name matches the regex, in
     * enumeration order (HashMap key order for multipart parts). valueDefaut must be of the
     * wrapper class for type, and must be non-null for TP_FLOAT, because it is cast, and for
     * floats unboxed, before the reader runs. Absent or unparsable values become the default, and
     * nulls are dropped, so with a null default the list can be shorter than the matched names.
     */
    public static ArrayList<?> getAllParameters(ServletRequest request, 
        String nameWithMatch, int type, Object valueDefaut,
        FileUpload fileUpload, boolean ignoreNewLineFinal)
    {
        ArrayList<Object> list= new ArrayList<Object>();
        Enumeration<?> names;
        String name;
        Object value;

        if(isEnctypeMultipart(request))// with MULTIPART/FORM-DATA
        {
            // Only an HttpServletRequest can be handed to FileUpload; any other request gets an
            // empty list.
            if( !(request instanceof HttpServletRequest) )
            { return list; }

            // Parsing once here and passing the same FileUpload to every reader below means the
            // readers do not each build and upload their own for every name.
            if(fileUpload == null)
            {
                /*
                * Instantiate FileUpload and extract the multi parts
                */
                fileUpload= new FileUpload((HttpServletRequest) request);
                fileUpload.upload();
            }

            // A null part map or key set ends the loop at once and gives an empty list.
            HashMap<?, ?> multiParts= fileUpload.getMimeParts();
            Set<?> setNames= multiParts == null ? null : multiParts.keySet();
            Iterator<?> iteratorNames= setNames == null ? null : 
                setNames.iterator();
            while(iteratorNames != null && iteratorNames.hasNext())
            {
                name= (String) iteratorNames.next();
                // Uses the same whole-name regex rule as getAllNamesOfParameters.
                if(!name.matches(nameWithMatch))
                { continue; }

                // Preset so that a type code outside the TP_ constants adds the default itself for
                // this name.
                value= valueDefaut;
                switch(type)
                {
                    case TP_INTEGER:
                    value= getParameterAsInteger(request, name, 
                        (Integer) valueDefaut, fileUpload);
                    break;
                    case TP_FLOAT:
                    value= getParameterAsFloat(request, name, 
                        ((Float) valueDefaut).floatValue(), fileUpload);
                    break;
                    case TP_DOUBLE:
                    value= getParameterAsDouble(request, name, 
                        (Double) valueDefaut, fileUpload);
                    break;
                    case TP_STRING:
                    value= getParameterAsString(request, name, 
                        (String) valueDefaut, fileUpload, ignoreNewLineFinal);
                    break;
                    case TP_GREGORIAN_CALENDAR:
                    value= getParameterAsGregorianCalendar(request, name,
                        (GregorianCalendar) valueDefaut, fileUpload);
                }//End switch(type)

                // Null arrives only when a reader falls back to a null default, for example
                // TP_INTEGER with blank text and valueDefaut null.
                if(value != null)
                { list.add(value); }
            }//End while(iteratorNames != null)
        }//End if(isEnctypeMultipart(request))// with MULTIPART/FORM-DATA
        else
        {
            // Same dispatch as the multipart branch, but names come from getParameterNames; each
            // reader checks the content type again and also reads through getParameter.
            names= request.getParameterNames();
            while(names != null && names.hasMoreElements())
            {
                name= (String) names.nextElement();
                if(!name.matches(nameWithMatch))
                { continue; }

                value= valueDefaut;
                switch(type)
                {
                    case TP_INTEGER:
                    value= getParameterAsInteger(request, name, 
                        (Integer) valueDefaut, fileUpload);
                    break;
                    case TP_FLOAT:
                    value= getParameterAsFloat(request, name, 
                        ((Float) valueDefaut).floatValue(), fileUpload);
                    break;
                    case TP_DOUBLE:
                    value= getParameterAsDouble(request, name, 
                        (Double) valueDefaut, fileUpload);
                    break;
                    case TP_STRING:
                    value= getParameterAsString(request, name, 
                        (String) valueDefaut, fileUpload, ignoreNewLineFinal);
                    break;
                    case TP_GREGORIAN_CALENDAR:
                    value= getParameterAsGregorianCalendar(request, name,
                        (GregorianCalendar) valueDefaut, fileUpload);
                }//End switch(type)

                if(value != null)
                { list.add(value); }
            }//End while(names != null)
        }//End if(!isEnctypeMultipart(request)) {

        return list;
    }//End getAllParameters(request, regex)

    /**
     * Unboxes each Integer. Every matched name yields a number because blank or unparsable values
     * become the boxed, non-null default. With n1="5", n2="x" and default -1 the result holds 5
     * and -1, in the order the names were enumerated.
     */
    public static int[] getAllParametersAsInteger(ServletRequest request, 
        String nameWithMatch, int valueDefaut)
    {
        ArrayList<?> parameters= 
            getAllParameters(request, nameWithMatch, TP_INTEGER, 
            new Integer(valueDefaut));

        int[] parametersAsInteger= parameters == null ? null : 
            new int[parameters.size()];
        for(int i=0; parametersAsInteger != null && 
            i < parametersAsInteger.length; i++)
        { parametersAsInteger[i]= ((Integer) parameters.get(i)).intValue(); }

        return parametersAsInteger;
    }//End getAllParametersAsInteger(request, ".*name.", valDef)

    /**
     * Reads untrimmed strings with "" as default, so each matched name yields an element; a
     * multipart part whose data is null shows up as "".
     */
    public static String[] getAllParametersAsString(ServletRequest request, 
        String nameWithMatch)
    {
        ArrayList<?> parameters= 
            getAllParameters(request, nameWithMatch, TP_STRING, "");

        String[] parametersAsString= parameters == null ? null : 
            new String[parameters.size()];
        for(int i=0; parametersAsString != null && 
            i < parametersAsString.length; i++)
        { parametersAsString[i]= (String) parameters.get(i); }

        return parametersAsString;
    }//End getAllParametersAsString(request, ".*name.")

    /**
     * Gives the same array as getAllParametersAsInteger, built with a plain loop over the list.
     */
    public static int[] getAllParametersAsArrayOfInt(ServletRequest request, 
        String nameWithMatch, int valueDefaut)
    {
        ArrayList<?> parameters= 
            getAllParameters(request, nameWithMatch, TP_INTEGER, 
            new Integer(valueDefaut));
        if(parameters == null)
        { return null; }

        int[] array= new int[parameters.size()];
        for(int i=0; i < parameters.size(); i++)
        {
            Object value= parameters.get(i);
            array[i]= ((Integer) value).intValue();
        }

        return array;
    }//End getAllParametersAsArrayOfInt(request, nameWithMatch, -1)

    public static int getAsInteger(ServletRequest request, String nameParameter, 
        int valueDefault)
    { return getParameterAsInteger(request, nameParameter, 
        valueDefault, null); }

    public static int getParameterAsInteger(ServletRequest request, 
        String nameParameter, int valueDefault)
    { return getParameterAsInteger(request, nameParameter, 
        valueDefault, null); }

    /**
     * Boxes the default for the Integer reader and unboxes its result, which is never null here:
     * the reader returns either a parsed Integer or this boxed default.
     */
    public static int getParameterAsInteger(ServletRequest request, 
        String nameParameter, int valueDefault, FileUpload fileUpload)
    { 
        return getParameterAsInteger(request, nameParameter, 
            new Integer(valueDefault), fileUpload).intValue(); 
    }

    public static Integer getParameterAsInteger(ServletRequest request, 
        String nameParameter, Integer valueDefault)
    { return getParameterAsInteger(request, nameParameter, 
        valueDefault, null); }

    /**
     * Parses the trimmed text as a decimal Integer, so " 42 " gives 42. Blank text, decimals such
     * as "3.5" and out-of-range values such as "3000000000" give valueDefault instead.
     */
    public static Integer getParameterAsInteger(ServletRequest request, 
        String nameParameter, Integer valueDefault, FileUpload fileUpload)
    {
        MimeBodyPart part;

        /*
        * If enctype="multipart/form-data" is specified, the value of all 
        * text fields is equal to null
        */
        if(isEnctypeMultipart(request))// with MULTIPART/FORM-DATA
        {
            if( !(request instanceof HttpServletRequest) )
            { return valueDefault; }

            if(fileUpload == null)
            {
                /*
                * Instantiate FileUpload and extract the multi parts
                */
                fileUpload= new FileUpload((HttpServletRequest) request);
                fileUpload.upload();
            }

            HashMap<?, ?> multiParts= fileUpload.getMimeParts();
            part= multiParts == null ? null : 
                (MimeBodyPart) multiParts.get(nameParameter);

            // Any failure, whether reading the part or parsing it, falls back to the default.
            try
            { return part == null || part.getDataAsString() == null || 
                part.getDataAsString().trim().equals("") ? 
                valueDefault : new Integer(part.getDataAsString().trim()); }
            catch(Exception e)
            { return valueDefault; }
        }//End if(isEnctypeMultipart(request))// with MULTIPART/FORM-DATA

        // Blank text is not checked here; new Integer("") throws and the catch below returns the
        // default.
        if(request.getParameter(nameParameter) == null)
        { return valueDefault; }

        try
        { return new Integer(request.getParameter(nameParameter).trim()); }
        catch(Exception e)
        { }//End try ... catch(Exception e)

        return valueDefault;
    }//End getParameterAsInteger(request, "parameterName", valueDefault)

    /**
     * Float shorthand with no FileUpload and no rewriting of dots and commas.
     */
    public static float getAsFloat(ServletRequest request, String nameParameter, 
        float valueDefault)
    { return getParameterAsFloat(request, nameParameter, 
        valueDefault, null); }

    /**
     * Unlike the other shorthands, prints the stack trace of any exception from the reader and
     * then returns the default.
     */
    public static float getAsFloat(ServletRequest request, String nameParameter, 
        float valueDefault, boolean doTreat)
    {
        try
        { return getParameterAsFloat(request, nameParameter, 
            Float.valueOf(valueDefault), null, doTreat).floatValue(); }
        catch(Exception e)
        { 
            e.printStackTrace(); 
            return valueDefault;
        }
    }

    public static float getParameterAsFloat(ServletRequest request, 
        String nameParameter, float valueDefault)
    { return getParameterAsFloat(request, nameParameter, 
        Float.valueOf(valueDefault), null, false).floatValue(); }

    /*
     * Becareful with doTreat, because it replaces '.' and ',' in 
     * number 4.259,56. 
     */
    public static float getParameterAsFloat(ServletRequest request, 
        String nameParameter, float valueDefault, boolean doTreat)
    { return getParameterAsFloat(request, nameParameter, 
        Float.valueOf(valueDefault), null, doTreat).floatValue(); }

    /**
     * Rebuilds the default from its decimal string form (2.5f becomes "2.5", then 2.5f again) and
     * calls the full reader without rewriting.
     */
    public static float getParameterAsFloat(ServletRequest request, 
        String nameParameter, float valueDefault, FileUpload fileUpload)
    { 
        Float defaultV= new Float(""+valueDefault);
        return getParameterAsFloat(request, nameParameter, defaultV,
            fileUpload, false).floatValue(); 
    }

    /**
     * valueDefault is unboxed, so it must not be null.
     */
    public static Float getParameterAsFloat(ServletRequest request, 
        String nameParameter, Float valueDefault)
    { return getParameterAsFloat(request, nameParameter, 
        valueDefault.floatValue(), null); }

    /*
     * Becareful with doTreat, because it replaces '.' and ',' in 
     * number 4.259,56.
     */
    public static Float getParameterAsFloat(ServletRequest request, 
        String nameParameter, Float valueDefault, FileUpload fileUpload,
        boolean doTreat)
    {
        // With doTreat, every '.' is removed and each ',' becomes '.', so "4.259,56" becomes
        // "4259.56" and parses to 4259.56, while "3.5" becomes "35". Without doTreat the text goes
        // to Float.parseFloat unchanged, so "4.259,56" fails and gives the default.
        MimeBodyPart part;
        if(isEnctypeMultipart(request))// with MULTIPART/FORM-DATA
        {
            if( !(request instanceof HttpServletRequest) )
            { return valueDefault; }

            if(fileUpload == null)
            {
                /*
                * Instantiate FileUpload and extract the multi parts
                */
                fileUpload= new FileUpload((HttpServletRequest) request);
                fileUpload.upload();
            }

            HashMap<?, ?> multiParts= fileUpload.getMimeParts();
            part= multiParts == null ? null : 
                (MimeBodyPart) multiParts.get(nameParameter);

            // Missing or blank parts and parse errors give valueDefault.
            try
            { return part == null || part.getDataAsString() == null || 
                part.getDataAsString().trim().equals("") ? valueDefault : 
                new Float( Float.parseFloat(doTreat ? 
                    part.getDataAsString().trim().
                    replaceAll("[.]", "").replace(',', '.') : 
                    part.getDataAsString().trim()) ); }
            catch(Exception e)
            { return valueDefault; }
        }//End if(isEnctypeMultipart(request))// with MULTIPART/FORM-DATA

        // Checked before parsing so that a blank field returns the default without printing a
        // stack trace.
        if(request.getParameter(nameParameter) == null || 
            request.getParameter(nameParameter).trim().equals(""))
        { return valueDefault; }

        try
        { 
            return new Float( Float.parseFloat(doTreat ? 
                request.getParameter(nameParameter).trim().
                replaceAll("[.]", "").replace(',', '.') : 
                request.getParameter(nameParameter)) );
        }
        catch(Exception e)
        {
            // When doTreat is set, prints the rewritten text and then the stack trace, and falls
            // back to the default.
            if(doTreat)
            {
                System.out.println(request.getParameter(nameParameter).trim().
                    replaceAll("[.]", "").replace(',', '.'));
            }
            e.printStackTrace();
        }//End try ... catch(Exception e)

        return valueDefault;
    }

    /**
     * The double shorthands box the default for the Double reader and unbox its result, which is
     * never null.
     */
    public static double getParameterAsDouble(ServletRequest request, 
        String nameParameter, double valueDefault)
    { 
        return getParameterAsDouble(request, nameParameter, 
            new Double(valueDefault), null).doubleValue(); 
    }

    public static double getParameterAsDouble(ServletRequest request, 
        String nameParameter, double valueDefault, FileUpload fileUpload)
    { 
        return getParameterAsDouble(request, nameParameter, 
            new Double(valueDefault), fileUpload).doubleValue(); 
    }

    public static Double getParameterAsDouble(ServletRequest request, 
        String nameParameter, Double valueDefault)
    { return getParameterAsDouble(request, nameParameter, valueDefault, null); }

    /**
     * Turns each ',' into '.' before parsing, so "1,5" reads as 1.5, but dots are kept: "1.234,5"
     * becomes "1.234.5", fails to parse and yields valueDefault.
     */
    public static Double getParameterAsDouble(ServletRequest request, 
        String nameParameter, Double valueDefault, FileUpload fileUpload)
    {
        MimeBodyPart part;
        if(isEnctypeMultipart(request))// with MULTIPART/FORM-DATA
        {
            if( !(request instanceof HttpServletRequest) )
            { return valueDefault; }

            if(fileUpload == null)
            {
                /*
                * Instantiate FileUpload and extract the multi parts
                */
                fileUpload= new FileUpload((HttpServletRequest) request);
                fileUpload.upload();
            }

            HashMap<?, ?> multiParts= fileUpload.getMimeParts();
            part= multiParts == null ? null : 
                (MimeBodyPart) multiParts.get(nameParameter);

            try
            { return part == null || part.getDataAsString() == null || 
                part.getDataAsString().trim().equals("") ? 
                valueDefault : new Double( Double.parseDouble(
                part.getDataAsString().trim().replace(',', '.')) ); }
            catch(Exception e)
            { return valueDefault; }
        }//End if(isEnctypeMultipart(request))// with MULTIPART/FORM-DATA

        // A missing or blank value returns the default before any parsing.
        if(request.getParameter(nameParameter) == null || 
            request.getParameter(nameParameter).trim().equals(""))
        { return valueDefault; }

        try
        { 
            return new Double(Double.
                parseDouble(request.getParameter(nameParameter).trim().
                replace(',', '.'))); 
        }
        catch(Exception e)
        { }//End try ... catch(Exception e)

        return valueDefault;
    }//End getParameterAsDouble(request, name, Double)

    /**
     * The shorthands below fill in isTrim=false, tpCase=0 (no conversion), fileUpload=null and
     * ignoreNewLineFinal=false for whatever they do not take.
     */
    public static String getAsString(ServletRequest request, 
        String nameParameter, String valueDefault)
    { return getParameterAsString(request, nameParameter, 
        valueDefault, false, 0, null, false); }

    public static String getParameterAsString(ServletRequest request, 
        String nameParameter, String valueDefault)
    { return getParameterAsString(request, nameParameter, 
        valueDefault, false, 0, null, false); }

    public static String getParameterAsString(ServletRequest request, 
        String nameParameter, String valueDefault, FileUpload fileUpload)
    { return getParameterAsString(request, nameParameter, 
        valueDefault, false, 0, fileUpload, false); }

    public static String getParameterAsString(ServletRequest request, 
        String nameParameter, String valueDefault, FileUpload fileUpload,
        boolean ignoreNewLineFinal)
    { return getParameterAsString(request, nameParameter, 
        valueDefault, false, 0, fileUpload, ignoreNewLineFinal); }

    public static String getParameterAsString(ServletRequest request, 
        String nameParameter, String valueDefault, boolean isTrim)
    { return getParameterAsString(request, nameParameter, 
        valueDefault, isTrim, 0, null, false); }

    public static String getParameterAsString(ServletRequest request, 
        String nameParameter, String valueDefault, boolean isTrim, int tpCase)
    { return getParameterAsString(request, nameParameter, 
        valueDefault, isTrim, tpCase, null, false); }

    /**
     * Reads a parameter as string, optionally removing a final carriage
     * return and new line.
     * @param request request
     * @param nameParameter name
     * @param valueDefault default value
     * @param isTrim trim the string
     * @param tpCase to pass the string in lower or upper case
     * @param fileUpload FileUpload
     * @param ignoreNewLineFinal true\false
     * @return string
     */
    public static String getParameterAsString(ServletRequest request, 
        String nameParameter, String valueDefault, boolean isTrim, int tpCase,
        FileUpload fileUpload, boolean ignoreNewLineFinal)
    {
        // Unlike the number readers, an empty value is returned as "" and not replaced by the
        // default; only a missing parameter or part gives valueDefault.
        MimeBodyPart part;
        String partAsString;
        String value;

        /**
         * If enctype='multipart/form-data' is specified, the value of all text
         * fields is equal to null
         */
        if(isEnctypeMultipart(request))// with MULTIPART/FORM-DATA
        {
            if( !(request instanceof HttpServletRequest) )
            { return valueDefault; }

            if(fileUpload == null)
            {
                /** Instantiate FileUpload and extract the multi parts */
                fileUpload= new FileUpload((HttpServletRequest) request);
                fileUpload.upload();
            }

            HashMap<?, ?> multiParts= fileUpload.getMimeParts();

            try
            {
                part= multiParts == null ? null : 
                    (MimeBodyPart) multiParts.get(nameParameter);

                // A part with no text data counts as missing.
                if(part == null || part.getDataAsString() == null)
                { return valueDefault; }

                partAsString= part.getDataAsString();
                value= isTrim ? partAsString.trim() : partAsString;
            }
            catch(Exception e)
            {
                // An error while reading the part is printed with the field name and answered with
                // the default.
                System.out.println( "Access to field "+nameParameter);
                e.printStackTrace();
                return valueDefault;
            }

            // The no-argument toLowerCase and toUpperCase use the JVM default locale.
            switch(tpCase)
            {
                case LOWER_CASE:
                value= value.toLowerCase();
                break;
                case UPPER_CASE:
                value= value.toUpperCase();
            }//End switch(tpCase)

            // Removes at most one trailing CR LF pair, after trimming and case conversion: "abc"
            // followed by CR LF becomes "abc", two pairs leave one, and a lone LF stays. With
            // isTrim set the pair is already gone, because trim drops control characters.
            char r= (char) 13, n= (char) 10;
            if(ignoreNewLineFinal && value.length() >= 2 && 
                value.charAt(value.length()-2) == r && 
                value.charAt(value.length()-1) == n)
            { value= value.substring(0, value.length()-2); }

            return value;
        }//End if(isEnctypeMultipart(request))// with MULTIPART/FORM-DATA

        // Applies the same trim, case and CR LF steps to getParameter's value.
        if(request.getParameter(nameParameter) == null)
        { return valueDefault; }

        value= request.getParameter(nameParameter);
        if(isTrim)
        { value= value.trim(); }

        switch(tpCase)
        {
            case LOWER_CASE:
            value= value.toLowerCase();
            break;
            case UPPER_CASE:
            value= value.toUpperCase();
        }//End switch(tpCase)

        char r= (char) 13, n= (char) 10;
        if(ignoreNewLineFinal && value.length() >= 2 && 
            value.charAt(value.length()-2) == r && 
            value.charAt(value.length()-1) == n)
        { value= value.substring(0, value.length()-2); }

        return value;
    }//End getParameterAsString(request, "parameterName", "values")

    public static GregorianCalendar getParameterAsGregorianCalendar(
        ServletRequest request, String nameParameter, 
        GregorianCalendar valueDefault)
    { return getParameterAsGregorianCalendar(request, nameParameter, 
        valueDefault, null); }

    public static GregorianCalendar getParameterAsGregorianCalendar(
        ServletRequest request, String nameParameter, 
        GregorianCalendar valueDefault, FileUpload fileUpload)
    {
        // Blank or missing text gives valueDefault; any other text is trimmed and passed to
        // Util.stringToCalendar.
        MimeBodyPart part;
        if(isEnctypeMultipart(request))// with MULTIPART/FORM-DATA
        {
            if( !(request instanceof HttpServletRequest) )
            { return valueDefault; }

            if(fileUpload == null)
            {
                /*
                 * Instantiate FileUpload and extract the multi parts
                 */
                fileUpload= new FileUpload((HttpServletRequest) request);
                fileUpload.upload();
            }

            HashMap<?, ?> multiParts= fileUpload.getMimeParts();
            part= multiParts == null ? null : 
                (MimeBodyPart) multiParts.get(nameParameter);

            // There is no try block here, so in the multipart case an exception from
            // Util.stringToCalendar reaches the caller, while the plain branch below catches it
            // and returns the default.
            return part == null || part.getDataAsString() == null || 
                part.getDataAsString().trim().equals("") ? 
                valueDefault : Util.stringToCalendar(
                part.getDataAsString().trim());
        }//End if(isEnctypeMultipart(request))// with MULTIPART/FORM-DATA

        if(request.getParameter(nameParameter) == null)
        { return valueDefault; }

        if(request.getParameter(nameParameter).trim().equals(""))
        { return valueDefault; }

        try
        { return Util.stringToCalendar(request.getParameter(nameParameter).
            trim()); }
        catch(Exception e)
        { }//End try ... catch(Exception e)

        return valueDefault;
    }//End getParameterAsGregorianCalendar(ServletRequest, nmP, cal, fU)

    /**
     * True only when the content type exists and contains "multipart/form-data" exactly, as in
     * "multipart/form-data; boundary=x". The match is case-sensitive, so "Multipart/Form-Data"
     * counts as plain. The length test rules out types shorter than that 19-character token.
     */
    public static boolean isEnctypeMultipart(ServletRequest request)
    {
        return request.getContentType() == null || 
            request.getContentType().length() < 19 || 
            request.getContentType().indexOf("multipart/form-data") == -1 ? 
            false : true;
    }//End isEnctypeMultipart(request)

}//End public class RequestUtilities
