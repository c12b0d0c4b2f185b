// Stand-in for the PLM server's business object: reads the object's values from the context's data.
package com.matrixone.apps.domain;

import matrix.db.Context;

public class DomainObject
{
    private final String id;

    private DomainObject(String id)
    {
        this.id = id;
    }

    public static DomainObject newInstance(Context context, String id)
    {
        return new DomainObject(id);
    }

    public String getInfo(Context context, String select)
    {
        return context.getValue(id, select);
    }
}
