// Stand-in for the knowledge expert's constants: the dictionary types the editor opens, business rules first.
package com.dassault_systemes.knowledge_expert;

public class PLMKwxRuleConstants
{
    public enum editorType
    {
        PLMBusinessRule, PLMExpression;

        public String getType()
        {
            return name();
        }
    }
}
