// Stand-in for the PLM server's transaction helper.
package com.matrixone.apps.domain.util;

import matrix.db.Context;

public class ContextUtil
{
    public static void startTransaction(Context context, boolean update)
    {
        context.start(update);
    }
}
