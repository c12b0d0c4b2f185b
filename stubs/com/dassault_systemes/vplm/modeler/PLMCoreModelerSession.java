// Stand-in for the modeler's session: values set through it wait in it until commit hands them to the context.
package com.dassault_systemes.vplm.modeler;

import java.util.HashMap;
import java.util.Map;

import matrix.db.Context;

public class PLMCoreModelerSession
{
    private final Context context;
    private final Map<String, String> changes = new HashMap<String, String>();

    private PLMCoreModelerSession(Context context)
    {
        this.context = context;
    }

    public static PLMCoreModelerSession getPLMCoreModelerSessionFromContext(Context context)
    {
        return new PLMCoreModelerSession(context);
    }

    /**
     * Does nothing in this stub, while the modeler's session opens the session here.
     */
    public void openSession()
    {
    }

    public Context getContext()
    {
        return context;
    }

    public void set(String id, String attribute, String value)
    {
        changes.put(id + "." + attribute, value);
    }

    public void commitSession(boolean close) throws Exception
    {
        context.commit(changes);
        changes.clear();
    }

    public void rollbackSession(boolean close)
    {
        changes.clear();
        context.abort();
    }
}
