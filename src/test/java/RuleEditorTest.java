/*
 * Runs the public methods of the rule editor program through RuleEditorExample.run against a
 * temporary copy of example/rules.properties made before every test, so saves never reach the
 * shared file or the next test. Each call opens a new Context on that copy and so sees what
 * earlier commits wrote to disk. check submits one form the way the editor does and turns the
 * returned error maps into "type: message" strings, which the tests compare in order.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import matrix.db.Context;

import org.junit.Before;
import org.junit.Test;

public class RuleEditorTest
{
    private Path data;
    /**
     * Holds the Context of the latest run, so a test can ask after a check whether its transaction
     * was left open.
     */
    private Context context;

    @Before
    public void copyData() throws Exception
    {
        data = Files.createTempFile("rules", ".properties");
        data.toFile().deleteOnExit();
        Files.copy(Path.of("example/rules.properties"), data, StandardCopyOption.REPLACE_EXISTING);
    }

    private Object run(String method, String... pairs) throws Exception
    {
        context = new Context(data.toString());
        return RuleEditorExample.run(context, method, pairs);
    }

    private List<Object> check(String id, String type, String body, String variables, String hasPrecedence, String doSave) throws Exception
    {
        // The body goes in wrapped in square brackets, and the bodies the tests later read back
        // are stored without them.
        List<Map> errors = (List<Map>) run("check", "objectId=" + id, "name=Renamed", "typeEdit=" + type, "attrBody=[" + body + "]",
                "attrVar=" + variables, "hasPrec=" + hasPrecedence, "doSave=" + doSave);
        return errors.stream().map(error -> error.get("type") + ": " + error.get("message")).collect(Collectors.toList());
    }

    private String stored(String id, String attribute) throws Exception
    {
        // A fresh Context rereads the file, so this sees only values that a commit wrote to disk.
        return new Context(data.toString()).getValue(id, attribute);
    }

    @Test
    public void isKindOfGivesTheFirstEditorTypeTheRuleDerivesFrom() throws Exception
    {
        assertEquals(List.of("PLMPartCheck", "PLMBusinessRule"), run("isKindOf", "objectId=R1"));
        assertEquals(List.of("PLMFormula", "PLMExpression"), run("isKindOf", "objectId=R2"));
        assertEquals(List.of("PLMReport", "PLMReport"), run("isKindOf", "objectId=R3"));
    }

    @Test
    public void createArgumentListListsTypesOnlyForBusinessRules() throws Exception
    {
        String allTypes = (String) run("createArgumentList", "objectId=R1", "typeModel=PLMBusinessRule");
        assertTrue(allTypes.contains("value=\"Part : Part;Valid : Out Boolean\">") && allTypes.contains("<option>PLMCheck</option>"));
        // R1's type list includes PLMCheck, while R3's list, which check also uses to refuse
        // PLMCheck, holds just Document, PLMReport and Part, in String order where uppercase L
        // sorts before lowercase a.
        String plainTypes = (String) run("createArgumentList", "objectId=R3", "typeModel=PLMBusinessRule", "readonly=true");
        assertTrue(plainTypes.contains("<select disabled><option>Document</option><option>PLMReport</option><option>Part</option></select>"));
        assertFalse(((String) run("createArgumentList", "objectId=R2", "typeModel=PLMExpression")).contains("<select"));
    }

    @Test
    public void createhasPrecedenceLineIsCheckedOnlyForYes() throws Exception
    {
        assertTrue(((String) run("createhasPrecedenceLine", "objectId=R1")).contains(" checked"));
        assertFalse(((String) run("createhasPrecedenceLine", "objectId=R2")).contains(" checked"));
        assertFalse(((String) run("createhasPrecedenceLine")).contains(" checked"));
    }

    @Test
    public void createBodyEscapesQuotes() throws Exception
    {
        // Double quotes in a stored body are expected as &quot; and single quotes as &apos;, and
        // with no objectId the value is empty.
        assertTrue(((String) run("createBody", "objectId=R1")).contains("value=\"Valid = (Part.V_Name <> &quot;Draft&quot;)\""));
        assertTrue(((String) run("createBody", "objectId=R2")).contains("value=\"Title = &apos;Doc &apos; + Document.V_Name\""));
        assertTrue(((String) run("createBody")).contains("value=\"\""));
    }

    @Test
    public void checkSavesACleanBusinessRule() throws Exception
    {
        // The form declares Valid : Boolean, yet the stored variables are expected to read Valid :
        // Out Boolean.
        assertEquals(List.of(), check("R1", "PLMBusinessRule", "Valid = (true)", "Part : Part;Valid : Boolean", "No", "1"));
        assertTrue(((String) run("createBody", "objectId=R1")).contains("value=\"Valid = (true)\""));
        assertEquals("Part : Part;Valid : Out Boolean", stored("R1", "V_Variables"));
        assertEquals("Renamed", stored("R1", "V_Name"));
        assertEquals("No", stored("R1", "V_hasPrecedence"));
    }

    @Test
    public void checkReportsErrorsUnderTheRuleName() throws Exception
    {
        // First case: the parts split at ';' give Wheel, an unknown type; a blank part, skipped;
        // bad, which does not match; and Out Boolean, accepted; the body "(a" ends one parenthesis
        // deep. In the second case, ")(" balances overall but drops below zero at its first
        // character, so it still counts as unpaired. The expression gets no type check and is
        // expected to name the rule dumb.
        assertEquals(List.of("error: Rule Renamed: unknown type Wheel", "error: Rule Renamed: bad declaration 'bad'", "error: Rule Renamed: unpaired parentheses"),
                check("R1", "PLMBusinessRule", "(a", "Part : Wheel; ;bad;Done : Out Boolean", "Yes", "0"));
        assertEquals(List.of("error: Rule Renamed: unknown type PLMCheck", "error: Rule Renamed: unpaired parentheses"),
                check("R3", "PLMBusinessRule", ")(", "Part : Part;Check : PLMCheck", "Yes", "0"));
        assertEquals(List.of("error: Rule dumb: unpaired parentheses"), check("R2", "PLMExpression", "(", "Wheel : Wheel", "Yes", "0"));
    }

    @Test
    public void checkSavesARuleWithErrorsOnlyOnTwo() throws Exception
    {
        // doSave 1 keeps the stored body when check finds errors, 2 saves it anyway, and 0 saves
        // nothing even for a clean rule.
        assertEquals(1, check("R1", "PLMBusinessRule", "(", "Part : Part", "Yes", "1").size());
        assertEquals("Valid = (Part.V_Name <> \"Draft\")", stored("R1", "V_Body"));
        assertEquals(1, check("R1", "PLMBusinessRule", "(", "Part : Part", "Yes", "2").size());
        assertEquals("(", stored("R1", "V_Body"));
        assertEquals(List.of(), check("R3", "PLMBusinessRule", "Count = 1", "Count : Part", "Yes", "0"));
        assertEquals("Count = 0", stored("R3", "V_Body"));
    }

    @Test
    public void checkWritesNothingWhenNothingChangedOrASetFails() throws Exception
    {
        // Comparing raw bytes catches any commit, since Properties.store writes a dated comment
        // line each time the file is saved.
        byte[] before = Files.readAllBytes(data);
        // A save of values that R2 is expected to hold already must commit nothing.
        assertEquals(List.of(), check("R2", "PLMExpression", "Title = 'Doc ' + Document.V_Name", "Document : Document;Title : String", "No", "1"));
        assertFalse(context.isTransactionActive());
        // R3 lacks V_hasPrecedence, so a set fails; the failure is expected as an exception entry,
        // with no transaction left open and no earlier set reaching the file.
        assertEquals(List.of("exception: Object R3 has no attribute V_hasPrecedence"), check("R3", "PLMExpression", "Count = 1", "Count : Integer", "Yes", "1"));
        assertFalse(context.isTransactionActive());
        assertArrayEquals(before, Files.readAllBytes(data));
    }

    /**
     * doSave is expected to be parsed as a number, and the failure surfaces as
     * NumberFormatException through the unwrapping in RuleEditorExample.run.
     */
    @Test(expected = NumberFormatException.class)
    public void checkRefusesADoSaveThatIsNoNumber() throws Exception
    {
        check("R1", "PLMBusinessRule", "Valid = (true)", "Part : Part", "Yes", "yes");
    }
}
