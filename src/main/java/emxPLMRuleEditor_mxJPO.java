/*
 * Supports a rule-editing page: each public method is called as a JPO with packed arguments and
 * works on the rule object whose id is the paramMap "objectId". The create methods read the stored
 * rule through private helpers and pass its variables, precedence flag or body to PLMKwxRuleUI to
 * build a UI element string. Each helper opens a VPLM session through getPLMSession, opens the
 * rule and reads one attribute, returning "" or false on a null id or any exception. check
 * validates submitted text with checkInContext and, depending on doSave, writes the changed
 * attributes and then commits or rolls back the session. The argument maps are unpacked again on
 * every key lookup.
 */
import com.dassault_systemes.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.dassault_systemes.iPLMDictionaryPublicItf.IPLMDictionaryPublicEntityItf;
import com.dassault_systemes.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.dassault_systemes.knowledge_expert.PLMKwxRule;
import com.dassault_systemes.knowledge_expert.PLMKwxRuleConstants;
import com.dassault_systemes.knowledge_expert.PLMKwxRuleUI;
import com.dassault_systemes.knowledge_expert.PLMKwxRuleUtils;
import com.dassault_systemes.vplm.modeler.PLMCoreModelerSession;
import com.dassault_systemes.vplm.modeler.exception.PLMxModelerException;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.MapList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.StringList;

public class emxPLMRuleEditor_mxJPO
{

    /**
     * Trace channel name given to every printTrace call in this class.
     */
    private static final String BusinessRulesTRACE = "BusinessRulesEditorTraces";

    public emxPLMRuleEditor_mxJPO(Context context, String[] args) throws Exception
    {
    }

    /**
     * Returns two entries: the rule's dictionary type, then the first editorType (in enum order)
     * that this type is a kind of. If no editor type matches, the rule's own type is added again,
     * so a type T that matches nothing gives [T, T].
     */
    public StringList isKindOf(Context context, String[] args) throws Exception
    {
        StringList sl = new StringList();
        DomainObject businessRule = DomainObject.newInstance(context, getParamMap(args, "objectId"));
        String businessRuleType = PLMKwxRuleUtils.getType(businessRule.getInfo(context, "type"));

        IPLMDictionaryPublicFactory iPLMDictionaryPublicFactory = new IPLMDictionaryPublicFactory();
        IPLMDictionaryPublicClassItf iPLMDictionaryPublicClassItf = iPLMDictionaryPublicFactory.getDictionary().getClass(context, businessRuleType);
        sl.add(businessRuleType);

        boolean noEditorType = true;
        for (PLMKwxRuleConstants.editorType aeditor : PLMKwxRuleConstants.editorType.values())
        {
            if (((IPLMDictionaryPublicEntityItf) iPLMDictionaryPublicClassItf).isKindOf(context, aeditor.getType()))
            {
                sl.add(aeditor.getType());
                noEditorType = false;
                // Stopping at the first match means enum order decides which editor type wins when
                // several apply.
                break;
            }
        }
        if (noEditorType)
        {
            sl.add(businessRuleType);
        }
        return sl;
    }

    /**
     * A transaction is started only when none is active, so a caller's open transaction is reused.
     * The application is set to VPLM before the modeler session is taken from the context and
     * opened. Each helper calls this again, so one request can open the session several times.
     */
    private PLMCoreModelerSession getPLMSession(Context context) throws Exception
    {
        if (!context.isTransactionActive())
        {
            ContextUtil.startTransaction(context,true);
        }
        context.setApplication("VPLM");
        PLMCoreModelerSession plmSession = PLMCoreModelerSession.getPLMCoreModelerSessionFromContext(context);
        plmSession.openSession();
        return plmSession;
    }

    /**
     * Rules are treated as expressions unless typeModel equals the business-rule editor type. In
     * that case the UI also gets the type names, all of them or a limited set according to
     * isUsingAllTypes. For expressions typeList stays null. A missing typeModel makes equals
     * throw.
     */
    public String createArgumentList(Context context, String[] args) throws Exception
    {
        List typeList = null;
        String typeModel = getRequestMap(args, "typeModel");
        String objectId = getParamMap(args, "objectId");
        String oldVariables = getVariables(context, objectId);
        boolean isUsingAllTypes = isUsingAllTypes(context, objectId);
        PLMKwxRuleUtils.printTrace(BusinessRulesTRACE, "variables of the rule to edit : " + oldVariables);
        boolean isExpression = true;
        String strIsReadOnly = getRequestMap(args, "readonly");
        // parseBoolean gives false for null or for any text other than "true" in any letter case,
        // so the editor is writable unless the request says otherwise.
        boolean isReadOnly = Boolean.parseBoolean(strIsReadOnly);
        boolean isBusinessRule = false;
        if (typeModel.equals(PLMKwxRuleConstants.editorType.PLMBusinessRule.getType()))
        {
            PLMKwxRuleUtils.printTrace(BusinessRulesTRACE, "This rule is a business rule");
            isExpression = false;
            isBusinessRule = true;
        }
        if (isBusinessRule)
        {
            typeList = PLMKwxRuleUtils.getTypeNames(context, isUsingAllTypes);
        }
        return PLMKwxRuleUI.argumentListUIElement(context, oldVariables, isExpression, isReadOnly, isBusinessRule, typeList);
    }

    public String createhasPrecedenceLine(Context context, String[] args) throws Exception
    {
        String objectId = getParamMap(args, "objectId");
        boolean isHasPrecedence = false;
        // Only the exact value "Yes" counts. A null id or a read failure yields "" and so shows as
        // no precedence.
        if (getHasPrecedence(context, objectId).equals("Yes"))
        {
            isHasPrecedence = true;
        }
        PLMKwxRuleUtils.printTrace(BusinessRulesTRACE, "Precedence of the rule to edit : " + isHasPrecedence);
        return PLMKwxRuleUI.hasPrecedenceLineUIElement(isHasPrecedence, Boolean.parseBoolean(getRequestMap(args, "readonly")));
    }

    public String createBody(Context context, String[] args) throws Exception
    {
        String objectId = getParamMap(args, "objectId");
        String rawBody = getBody(context, objectId);
        // Quotes become entities before the body is handed to bodyUIElement, so say "a" becomes
        // say &quot;a&quot;. Ampersands already in the body are left as they are.
        rawBody = rawBody.replace("\"", "&quot;");
        rawBody = rawBody.replace("'", "&apos;");
        PLMKwxRuleUtils.printTrace(BusinessRulesTRACE, "body of the rule to edit : " + rawBody);
        return PLMKwxRuleUI.bodyUIElement(rawBody, Boolean.parseBoolean(getRequestMap(args, "readonly")));
    }

    /**
     * Returns "" for a null id or for any failure, after printing the stack trace. A rule that
     * cannot be read therefore looks like one with an empty body.
     */
    private String getBody(Context context, String objectId)
    {
        try
        {
            if (objectId == null)
            {
                return "";
            }
            PLMKwxRule rule = new PLMKwxRule(getPLMSession(context));
            rule.open(objectId);
            return rule.getBody();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Checks the submitted body and variables, then saves according to doSave. With doSave 1 it
     * saves only when the check found no errors. With doSave 2 it saves even when errors were
     * found. Any other number only checks. The returned list holds the check errors plus any save
     * failure.
     */
    public MapList check(Context context, String[] args) throws Exception
    {
        MapList errorList = new MapList();
        String body = getParamMap(args, "attrBody");
        if (body != null)
        {
            // strip the first and last character wrapping the submitted body
            String rawBody = "";
            // Bodies of two characters or fewer become empty. For example, a submitted "x=1"
            // including its quotes becomes x=1.
            if (body.length() <= 2)
            {
                rawBody = "";
            }
            else
            {
                rawBody = body.substring(1, body.length() - 1);
            }
            String newVariables = getParamMap(args, "attrVar");
            String objectId = getParamMap(args, "objectId");
            String ruleName = getParamMap(args, "name");
            String hasPrecedence = getParamMap(args, "hasPrec");
            // Integer.valueOf throws if doSave is missing or not numeric.
            int save = Integer.valueOf(getParamMap(args, "doSave"));
            // The rule used for checking gets no session; the save below opens its own session.
            PLMKwxRule newRule = new PLMKwxRule(null);
            String typeModel = getParamMap(args, "typeEdit");
            PLMKwxRuleUtils.printTrace(BusinessRulesTRACE, "Check :: " + typeModel + " " + ruleName + " " + objectId + "; Variables : " + newVariables
                    + "; Body : " + rawBody);
            boolean isUsingAllTypes = isUsingAllTypes(context, objectId);
            boolean isBusinessRule = false;
            if (typeModel.equals(PLMKwxRuleConstants.editorType.PLMBusinessRule.getType()))
            {
                isBusinessRule = true;
            }
            if (isBusinessRule)
            {
                errorList = newRule.checkInContext(context, ruleName, rawBody, newVariables, isBusinessRule, isUsingAllTypes);
            }
            else
            {
                // Expression rules are checked under a fixed name instead of the submitted one.
                errorList = newRule.checkInContext(context, "dumb", rawBody, newVariables, isBusinessRule, isUsingAllTypes);
            }
            if ((errorList.size() == 0 && save == 1) || save == 2)
            {
                context.setApplication("VPLM");
                PLMCoreModelerSession plmSession = getPLMSession(context);
                PLMKwxRule rule = new PLMKwxRule(plmSession);
                // open runs before the try, so its exceptions leave the method instead of being
                // added to errorList.
                rule.open(objectId);
                try
                {
                    boolean hasChanged = false;
                    if (!rule.compareAtt("V_Body", rawBody))
                    {
                        rule.setBody(rawBody);
                        hasChanged = true;
                    }
                    // The comparison uses the text as submitted. Any Boolean rewrite happens only
                    // after a difference has been found.
                    if (!rule.compareAtt("V_Variables", newVariables))
                    {
                        // replace acts on every occurrence, so "x : Boolean" is stored as "x : Out
                        // Boolean".
                        if (isBusinessRule && newVariables.contains("Boolean"))
                        {
                            newVariables = newVariables.replace("Boolean", "Out Boolean");
                        }
                        rule.setVariables(newVariables);
                        hasChanged = true;
                    }
                    // The name is written only for business rules, even when a different name is
                    // submitted for another rule type.
                    if (!rule.compareAtt("V_Name", ruleName) && isBusinessRule)
                    {                      
                        rule.setVName(ruleName);
                        hasChanged = true;
                    }
                    if (!rule.compareAtt("V_hasPrecedence", hasPrecedence))
                    {
                        rule.setAtt("V_hasPrecedence", hasPrecedence);
                        hasChanged = true;
                    }
                    // The session is committed only when at least one attribute differed, and
                    // otherwise rolled back, so an unchanged save writes nothing.
                    if (hasChanged)
                    {
                        plmSession.commitSession(true);
                        PLMKwxRuleUtils.printTrace(BusinessRulesTRACE, "Modification was validated");
                    }
                    else
                    {
                        plmSession.rollbackSession(true);
                    }
                }
                catch (PLMxModelerException e)
                {
                    // A modeler failure during the writes undoes all pending changes. Its message
                    // is then added as an "exception" entry, so the caller sees it alongside the
                    // check errors.
                    plmSession.rollbackSession(true);
                    errorList.add(PLMKwxRuleUtils.makeError(e.getMessage(), "exception"));
                }
            }
        }
        return errorList;
    }

    /**
     * Returns the stored variables, or "" for a null id or any failure.
     */
    private String getVariables(Context context, String objectId)
    {
        try
        {
            if (objectId == null)
            {
                return "";
            }
            PLMKwxRule rule = new PLMKwxRule(getPLMSession(context));
            rule.open(objectId);
            return rule.getVariables();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the raw V_hasPrecedence value, or "" for a null id or any failure.
     */
    private String getHasPrecedence(Context context, String objectId)
    {
        try
        {
            if (objectId == null)
            {
                return "";
            }
            PLMKwxRule rule = new PLMKwxRule(getPLMSession(context));
            rule.open(objectId);
            return rule.getAttributes("V_hasPrecedence");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Reads the rule's V_OpeningId and asks the matching opening whether it uses all types. A null
     * id or any failure returns false, which createArgumentList then treats as the limited type
     * list.
     */
    private boolean isUsingAllTypes(Context context, String objectId)
    {
        try
        {
            if (objectId == null)
            {
                return false;
            }
            PLMKwxRule rule = new PLMKwxRule(getPLMSession(context));
            rule.open(objectId);
            String opening = rule.getAttributes("V_OpeningId");
            return PLMKwxRuleUtils.getOpening("", opening, context).isUsingAllTypes();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Treats the unpacked arguments as one flat map of strings, with no nested paramMap or
     * requestMap.
     */
    private String getArg(String[] args, String key) throws Exception
    {
        Map<String, String> paramMap = (HashMap<String, String>) JPO.unpackArgs(args);
        return paramMap.get(key);
    }

    /**
     * Reads from the nested "requestMap". If that map is absent, the get call throws a
     * NullPointerException.
     */
    private String getRequestMap(String[] args, String key) throws Exception
    {
        Map<String, Object> programMap = (HashMap<String, Object>) JPO.unpackArgs(args);
        Map<String, String> requestMap = (HashMap<String, String>) programMap.get("requestMap");
        return requestMap.get(key);
    }

    /**
     * Reads from the nested "paramMap". Like getRequestMap, it throws if that map is absent.
     */
    private String getParamMap(String[] args, String key) throws Exception
    {
        Map<String, Map<String, String>> programMap = (HashMap<String, Map<String, String>>) JPO.unpackArgs(args);
        Map<String, String> paramMap = programMap.get("paramMap");
        return paramMap.get(key);
    }

}
