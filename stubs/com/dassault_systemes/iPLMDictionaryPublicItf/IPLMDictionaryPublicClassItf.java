// Stand-in for the dictionary's class, which is also an entity.
package com.dassault_systemes.iPLMDictionaryPublicItf;

public interface IPLMDictionaryPublicClassItf extends IPLMDictionaryPublicEntityItf
{
}
