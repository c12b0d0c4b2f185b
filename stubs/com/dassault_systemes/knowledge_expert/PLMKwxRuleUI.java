// Stand-in for the knowledge expert's form fields: plain HTML, named after the values that the editor submits.
package com.dassault_systemes.knowledge_expert;

import java.util.List;

import matrix.db.Context;

public class PLMKwxRuleUI
{
    public static String argumentListUIElement(Context context, String variables, boolean isExpression, boolean isReadOnly, boolean isBusinessRule, List<String> types)
    {
        String html = "<input type=\"text\" name=\"attrVar\" value=\"" + variables + "\"" + disabled(isReadOnly) + ">";
        if (types != null)
        {
            html += "<select" + disabled(isReadOnly) + ">";
            for (String type : types)
            {
                html += "<option>" + type + "</option>";
            }
            html += "</select>";
        }
        return html;
    }

    public static String hasPrecedenceLineUIElement(boolean hasPrecedence, boolean isReadOnly)
    {
        return "<input type=\"checkbox\" name=\"hasPrec\" value=\"Yes\"" + (hasPrecedence ? " checked" : "") + disabled(isReadOnly) + ">";
    }

    public static String bodyUIElement(String body, boolean isReadOnly)
    {
        return "<input type=\"text\" name=\"attrBody\" value=\"" + body + "\"" + disabled(isReadOnly) + ">";
    }

    private static String disabled(boolean isReadOnly)
    {
        return isReadOnly ? " disabled" : "";
    }
}
