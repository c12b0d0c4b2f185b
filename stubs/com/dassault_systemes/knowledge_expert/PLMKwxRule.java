// Stand-in for the knowledge expert's rule: reads and sets the rule's values through the session, and checks a rule's text.
package com.dassault_systemes.knowledge_expert;

import com.dassault_systemes.vplm.modeler.PLMCoreModelerSession;
import com.dassault_systemes.vplm.modeler.exception.PLMxModelerException;
import com.matrixone.apps.domain.util.MapList;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import matrix.db.Context;

public class PLMKwxRule
{
    private static final Pattern DECLARATION = Pattern.compile("\\s*\\w+\\s*:\\s*(?:\\w+\\s+)?(\\w+)\\s*");
    private final PLMCoreModelerSession session;
    private String id;

    public PLMKwxRule(PLMCoreModelerSession session)
    {
        this.session = session;
    }

    public void open(String id) throws PLMxModelerException
    {
        if (session.getContext().getValue(id, "type") == null)
        {
            throw new PLMxModelerException("No object " + id);
        }
        this.id = id;
    }

    public String getAttributes(String attribute)
    {
        String value = session.getContext().getValue(id, attribute);
        return value == null ? "" : value;
    }

    public String getBody()
    {
        return getAttributes("V_Body");
    }

    public String getVariables()
    {
        return getAttributes("V_Variables");
    }

    public boolean compareAtt(String attribute, String value)
    {
        return getAttributes(attribute).equals(value);
    }

    public void setAtt(String attribute, String value) throws PLMxModelerException
    {
        if (session.getContext().getValue(id, attribute) == null)
        {
            throw new PLMxModelerException("Object " + id + " has no attribute " + attribute);
        }
        session.set(id, attribute, value);
    }

    public void setBody(String body) throws PLMxModelerException
    {
        setAtt("V_Body", body);
    }

    public void setVariables(String variables) throws PLMxModelerException
    {
        setAtt("V_Variables", variables);
    }

    public void setVName(String name) throws PLMxModelerException
    {
        setAtt("V_Name", name);
    }

    public MapList checkInContext(Context context, String name, String body, String variables, boolean isBusinessRule, boolean isUsingAllTypes)
    {
        MapList errors = new MapList();
        List<String> types = isBusinessRule ? PLMKwxRuleUtils.getTypeNames(context, isUsingAllTypes) : null;
        for (String declaration : variables.split(";"))
        {
            if (declaration.isBlank())
            {
                continue;
            }
            Matcher matcher = DECLARATION.matcher(declaration);
            if (!matcher.matches())
            {
                errors.add(PLMKwxRuleUtils.makeError("Rule " + name + ": bad declaration '" + declaration.trim() + "'", "error"));
            }
            else if (isBusinessRule && !matcher.group(1).equals("Boolean") && !types.contains(matcher.group(1)))
            {
                errors.add(PLMKwxRuleUtils.makeError("Rule " + name + ": unknown type " + matcher.group(1), "error"));
            }
        }
        int depth = 0;
        for (char c : body.toCharArray())
        {
            depth += c == '(' ? 1 : c == ')' ? -1 : 0;
            if (depth < 0)
            {
                break;
            }
        }
        if (depth != 0)
        {
            errors.add(PLMKwxRuleUtils.makeError("Rule " + name + ": unpaired parentheses", "error"));
        }
        return errors;
    }
}
