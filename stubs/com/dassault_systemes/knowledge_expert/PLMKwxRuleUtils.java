// Stand-in for the knowledge expert's helpers, working on the context's data.
package com.dassault_systemes.knowledge_expert;

import com.dassault_systemes.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.dassault_systemes.vplm.modeler.exception.PLMxModelerException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.db.Context;

public class PLMKwxRuleUtils
{
    public record Opening(boolean isUsingAllTypes)
    {
    }

    public static String getType(String type)
    {
        return type;
    }

    public static void printTrace(String trace, String message)
    {
        System.err.println(trace + ": " + message);
    }

    public static Opening getOpening(String language, String openingId, Context context) throws PLMxModelerException
    {
        String usingAllTypes = context.getValue(openingId, "usingAllTypes");
        if (usingAllTypes == null)
        {
            throw new PLMxModelerException("No opening " + openingId);
        }
        return new Opening(Boolean.parseBoolean(usingAllTypes));
    }

    public static List<String> getTypeNames(Context context, boolean usingAllTypes)
    {
        List<String> names = context.getIds("parent");
        if (!usingAllTypes)
        {
            IPLMDictionaryPublicFactory dictionary = new IPLMDictionaryPublicFactory().getDictionary();
            for (PLMKwxRuleConstants.editorType editor : PLMKwxRuleConstants.editorType.values())
            {
                names.removeIf(name -> dictionary.getClass(context, name).isKindOf(context, editor.getType()));
            }
        }
        names.sort(null);
        return names;
    }

    public static Map<String, String> makeError(String message, String kind)
    {
        Map<String, String> error = new HashMap<String, String>();
        error.put("message", message);
        error.put("type", kind);
        return error;
    }
}
