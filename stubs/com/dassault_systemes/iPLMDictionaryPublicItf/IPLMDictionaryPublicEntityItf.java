// Stand-in for the dictionary's entity.
package com.dassault_systemes.iPLMDictionaryPublicItf;

import matrix.db.Context;

public interface IPLMDictionaryPublicEntityItf
{
    boolean isKindOf(Context context, String type);
}
