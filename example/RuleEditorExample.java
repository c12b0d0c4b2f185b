// Plays the PLM server's part: connects to the data file, packs the form's key=value pairs and calls one method of the program.
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

import matrix.db.Context;
import matrix.db.JPO;

public class RuleEditorExample
{
    public static void main(String[] args) throws Exception
    {
        System.out.println(run(new Context(args[0]), args[1], java.util.Arrays.copyOfRange(args, 2, args.length)));
    }

    /**
     * Splits each pair at its first '=', so "attrBody=[Valid = (true)]" gives key attrBody and
     * value "[Valid = (true)]"; a pair without '=' throws StringIndexOutOfBoundsException, and a
     * repeated key keeps its last value.
     */
    public static Object run(Context context, String method, String... pairs) throws Exception
    {
        HashMap<String, String> values = new HashMap<String, String>();
        for (String pair : pairs)
        {
            values.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        HashMap<String, Object> programMap = new HashMap<String, Object>();
        // One map serves as both paramMap and requestMap, so the program sees the same values
        // under either name.
        programMap.put("paramMap", values);
        programMap.put("requestMap", values);
        emxPLMRuleEditor_mxJPO program = new emxPLMRuleEditor_mxJPO(context, new String[0]);
        try
        {
            return program.getClass().getMethod(method, Context.class, String[].class).invoke(program, context, JPO.packArgs(programMap));
        }
        catch (InvocationTargetException e)
        {
            // Rethrowing the cause lets callers catch the program's own exception, such as
            // NumberFormatException, instead of InvocationTargetException.
            throw (Exception) e.getCause();
        }
    }
}
