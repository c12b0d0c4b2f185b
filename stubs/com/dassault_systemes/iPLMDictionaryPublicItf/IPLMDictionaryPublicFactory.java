// Stand-in for the dictionary: a class is a kind of a type when it is that type or has it among its parents in the context's data.
package com.dassault_systemes.iPLMDictionaryPublicItf;

import matrix.db.Context;

public class IPLMDictionaryPublicFactory
{
    public IPLMDictionaryPublicFactory getDictionary()
    {
        return this;
    }

    public IPLMDictionaryPublicClassItf getClass(Context context, String className)
    {
        return (kindContext, type) ->
        {
            for (String name = className; name != null && !name.isEmpty(); name = kindContext.getValue(name, "parent"))
            {
                if (name.equals(type))
                {
                    return true;
                }
            }
            return false;
        };
    }
}
