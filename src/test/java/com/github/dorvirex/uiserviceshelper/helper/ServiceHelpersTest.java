/*
 * Starts UiServicesStub as a separate JVM once for the class, waits until its port accepts
 * connections, then drives ServiceHelpers through HTTP requests and checks the files it writes
 * under the Constants folders against the files served from stubs/data. Each test makes its own
 * ServiceHelpers, but the server process, with its login sessions and in-memory POST bodies, lasts
 * for the whole class. Output files also stay on disk between tests, so a test that checks a
 * file's absence deletes it first. The stored helper pairs a GET that must succeed with
 * storeOutput.
 */
package com.github.dorvirex.uiserviceshelper.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.core.appender.ConsoleAppender;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.github.dorvirex.uiserviceshelper.utils.Constants;
import com.github.dorvirex.uiserviceshelper.utils.Environment;
import com.github.dorvirex.uiserviceshelper.utils.UiLogger;

/**
 * Runs each job through ServiceHelpers against the stand-in servers, which this class starts
 * on the port that environment.properties names; pom.xml sets env_url and prod_env_url.
 */
public class ServiceHelpersTest {
    private static Process stub;

    /**
     * NodeName labels a value, JSONSelector finds it and NodeFormula gives its expected value from
     * other NodeNames, so Cpp must equal Cites divided by Docs.
     */
    private static final List<Map<String, String>> ROWS = Arrays.asList(
            Map.of("NodeName", "Docs", "JSONSelector", "$.indicators.docs", "NodeFormula", "Docs"),
            Map.of("NodeName", "Cites", "JSONSelector", "$.indicators.cites", "NodeFormula", "Cites"),
            Map.of("NodeName", "Cpp", "JSONSelector", "$.indicators.cpp", "NodeFormula", "Cites/Docs"));

    @BeforeClass
    public static void startStub() throws Exception {
        // Launches the server in the java launcher's single-file source mode on port 18089,
        // serving stubs/data, with both output streams sent to target/stub.log.
        stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/UiServicesStub.java", "18089", "stubs/data")
                .redirectErrorStream(true).redirectOutput(new File("target/stub.log")).start();
        // Polls up to 300 times with 100 ms pauses, about 30 seconds, and returns as soon as a
        // socket connects; a refused connection means the server is not listening yet.
        for (int i = 0; i < 300; i++) {
            try (Socket socket = new Socket("localhost", 18089)) {
                return;
            } catch (IOException notYet) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("stand-in did not start, see target/stub.log");
    }

    @AfterClass
    public static void stopStub() {
        stub.destroy();
    }

    private static String read(String path) throws IOException {
        return Files.readString(Path.of(path));
    }

    /**
     * The GET must return 200; the helper is returned so the caller can keep inspecting that same
     * last response.
     */
    private static ServiceHelpers stored(String uri, String outputFileName) {
        ServiceHelpers helper = new ServiceHelpers();
        assertEquals(200, helper.getRequest(uri));
        helper.storeOutput(outputFileName);
        return helper;
    }

    @Test
    public void logsInAndSendsTheSessionId() {
        ServiceHelpers helper = new ServiceHelpers();
        assertEquals(200, helper.getRequest("indicators"));
        // pssID is the session id the helper saved at login; the next request reuses it instead of
        // logging in again, and the server accepts only ids it issued, so it answers 401.
        helper.pssID = "forged";
        assertEquals(401, helper.getRequest("indicators"));
    }

    @Test
    public void setProdEnvSwitchesLoginUrlAndOutputFolder() throws Exception {
        // Deleting first makes the closing absence check prove that this run wrote nothing to the
        // test folder.
        new File(Constants.TEST_OUTPUT_JSON_PATH + "prodOnly.json").delete();
        ServiceHelpers helper = new ServiceHelpers();
        helper.setProdEnv();
        assertEquals(200, helper.getRequest("indicators"));
        helper.storeOutput("prodOnly.json");
        // The body must match stubs/data/prod, showing that setProdEnv changed both the request
        // target and where storeOutput writes.
        assertEquals(read("stubs/data/prod/indicators.json"), read(Constants.PROD_OUTPUT_JSON_PATH + "prodOnly.json"));
        assertFalse(new File(Constants.TEST_OUTPUT_JSON_PATH + "prodOnly.json").exists());
    }

    @Test
    public void getRequestRebuildsObjectBodies() throws Exception {
        stored("indicators", "indicators.json");
        assertEquals(read("stubs/data/qa2/indicators.json"), read(Constants.TEST_OUTPUT_JSON_PATH + "indicators.json"));

        ServiceHelpers helper = new ServiceHelpers();
        // The two-argument form takes the query string first and the path second; the server
        // ignores the extra parameter, so the stored body must equal the plain file.
        assertEquals(200, helper.getRequest("year=2020", "explore/undefined/metadata/filters"));
        helper.storeOutput("filters.json");
        assertEquals(read("stubs/data/qa2/explore/undefined/metadata/filters.json"), read(Constants.TEST_OUTPUT_JSON_PATH + "filters.json"));
    }

    @Test
    public void getRequestForJSONArrayRebuildsArrayBodies() throws Exception {
        ServiceHelpers helper = new ServiceHelpers();
        assertEquals(200, helper.getRequestForJSONArray("authors"));
        helper.storeOutput("authors.json");
        assertEquals(read("stubs/data/qa2/authors.json"), read(Constants.TEST_OUTPUT_JSON_PATH + "authors.json"));
        assertEquals(200, helper.getRequestForJSONArray("sort=name", "authors"));
        helper.storeOutput("authorsSorted.json");
        assertEquals(read("stubs/data/qa2/authors.json"), read(Constants.TEST_OUTPUT_JSON_PATH + "authorsSorted.json"));
    }

    @Test
    public void postRequestSendsTheInputFile() throws Exception {
        String body = read(Constants.REQUEST_BODY_JSON_DATA_PATH + "newAuthor.json");
        ServiceHelpers helper = new ServiceHelpers();
        // The server echoes a POST body back, so the stored output must equal the input file read
        // above.
        assertEquals(200, helper.postRequest("authors/3", "newAuthor.json", "}"));
        helper.storeOutput("posted.json");
        assertEquals(body, read(Constants.TEST_OUTPUT_JSON_PATH + "posted.json"));
        // The server keeps each POST body in memory by path, so the GET of authors/4 proves that
        // the four-argument form, query first, sent the body to that path.
        assertEquals(200, helper.postRequest("notify=false", "authors/4", "newAuthor.json", "}"));
        assertEquals(200, helper.getRequest("authors/4"));
        helper.storeOutput("postedWithQuery.json");
        assertEquals(body, read(Constants.TEST_OUTPUT_JSON_PATH + "postedWithQuery.json"));
    }

    @Test
    public void responseStatusChecksOkAndNotFound() {
        ServiceHelpers helper = stored("indicators", "indicators.json");
        helper.responseStatus();
        // notFoundResponseStatus fails after the 200; after the 404 from the unknown path below,
        // the two checks swap roles.
        assertThrows(AssertionError.class, helper::notFoundResponseStatus);
        assertEquals(404, helper.getRequest("missing"));
        helper.notFoundResponseStatus();
        assertThrows(AssertionError.class, helper::responseStatus);
    }

    @Test
    public void storeOutputWritesAnErrorLineWhenTheBodyCannotBeMended() throws Exception {
        ServiceHelpers helper = new ServiceHelpers();
        helper.getRequest("subjects");
        helper.storeOutput("broken.json");
        String stored = read(Constants.TEST_OUTPUT_JSON_PATH + "broken.json");
        // For an unbalanced body, storeOutput writes an error prefix and a newline before the text
        // instead of a JSON document.
        assertEquals("Response String is not correct \n{\"subjects\":{\"physics\":{\"rank\":1}", stored);
    }

    @Test
    public void jsonQueriesAndFieldChecks() {
        ServiceHelpers helper = stored("indicators", "indicators.json");
        helper.jsonQuery("indicators.json", "$.indicators");
        // checkFields takes a list and checkList a comma-separated string; both test names against
        // the last query result, and cpp passes though the list never named it.
        helper.checkFields(Arrays.asList("docs", "cites"));
        helper.checkList("docs,cpp");
        assertThrows(AssertionError.class, () -> helper.checkFields(Arrays.asList("docs", "authors")));
        assertThrows(AssertionError.class, () -> helper.checkList("docs,authors"));
    }

    @Test
    public void compareJsonQuryOutputIgnoresOrder() {
        ServiceHelpers helper = new ServiceHelpers();
        // names.json holds Bob and Ann, Bob first, to be matched against the names the server
        // returns.
        helper.writeTextToJSONFile("[{\"name\":\"Bob\"},{\"name\":\"Ann\"}]", "names.json");
        helper.getRequestForJSONArray("authors");
        helper.storeOutput("authors.json");
        helper.jsonQueryArray("authors.json", "$[*].name");
        // The first and second store calls keep the latest query result in two slots that
        // compareJsonQuryOutput compares; the second slot is overwritten below.
        helper.storeJsonQueryFirstOutput();
        helper.jsonQueryArray("names.json", "$[*].name");
        helper.storeJsonQuerySecondOutput();
        helper.compareJsonQuryOutput();
        // The filter keeps only the author with id 1, so the second slot no longer matches the
        // first and the compare must fail.
        helper.jsonQueryArray("authors.json", "$[?(@.id == 1)].name");
        helper.storeJsonQuerySecondOutput();
        assertThrows(AssertionError.class, helper::compareJsonQuryOutput);
    }

    @Test
    public void compareJsonQueryOutputWithExpectedFile() throws Exception {
        ServiceHelpers helper = new ServiceHelpers();
        helper.getRequestForJSONArray("authors");
        helper.storeOutput("authors.json");
        helper.jsonQueryArray("authors.json", "$[*].name");
        helper.compareJsonQueryOutput("authorNames.json");
        // The slice [0:1] keeps only the first name, so the result no longer matches
        // authorNames.json.
        helper.jsonQueryArray("authors.json", "$[0:1].name");
        assertThrows(AssertionError.class, () -> helper.compareJsonQueryOutput("authorNames.json"));
    }

    @Test
    public void isJSONFileDifferentWritesTheDiff() throws Exception {
        ServiceHelpers helper = stored("indicators", "indicators.json");
        // The diff file is named from the second file name and then the first, each without .json,
        // as the authors and indicators case below shows.
        File diff = new File(Constants.DIFF_JSON_OUTPUT_PATH + "indicators_indicators_diff.json");
        diff.delete();
        assertFalse(helper.isJSONFileDifferent("indicators.json", "indicators.json"));
        assertFalse(diff.exists());
        helper.isJSONFileDifferentMetaData("indicators.json", "indicators.json");

        helper.getRequestForJSONArray("authors");
        helper.storeOutput("authors.json");
        assertTrue(helper.isJSONFileDifferent("authors.json", "indicators.json"));
        // A changed value between the documents is written as an entry whose op is replace.
        assertTrue(read(Constants.DIFF_JSON_OUTPUT_PATH + "indicators_authors_diff.json").contains("\"op\":\"replace\""));
        assertThrows(AssertionError.class, () -> helper.isJSONFileDifferentMetaData("authors.json", "indicators.json"));
        // A missing file counts as different rather than raising an exception, while the MetaData
        // form fails with AssertionError even for the same missing name twice.
        assertTrue(helper.isJSONFileDifferent("indicators.json", "missing.json"));
        assertThrows(AssertionError.class, () -> helper.isJSONFileDifferentMetaData("missing.json", "missing.json"));
    }

    @Test
    public void jsonNodeComparisonWritesADiffOnlyWhenTestAndProdDiffer() throws Exception {
        ServiceHelpers helper = stored("indicators", "indicators.json");
        helper.getRequestForJSONArray("authors");
        helper.storeOutput("authors.json");
        helper.setProdEnv();
        helper.getRequest("indicators");
        helper.storeOutput("indicators.json");
        helper.getRequestForJSONArray("authors");
        helper.storeOutput("authors.json");
        File diff = new File(Constants.DIFF_JSON_OUTPUT_PATH + "indicators_indicators_diff.json");
        File none = new File(Constants.DIFF_JSON_OUTPUT_PATH + "authors_authors_diff.json");
        diff.delete();
        none.delete();

        // The test and production indicators differ at /indicators/docs, so a diff listing that
        // path is written; the two authors copies match, so no diff is written.
        helper.jsonNodeComparison("indicators.json", "indicators.json");
        assertTrue(read(diff.getPath()).contains("/indicators/docs"));
        helper.jsonNodeComparison("authors.json", "authors.json");
        assertFalse(none.exists());
        // Unlike isJSONFileDifferent, a missing file here raises IOException.
        assertThrows(IOException.class, () -> helper.jsonNodeComparison("missing.json", "missing.json"));
    }

    @Test
    public void verifyIndicatorFormulaEvaluatesEachFormula() throws Exception {
        ServiceHelpers helper = stored("indicators", "indicators.json");
        helper.getNodeValues("indicators.json", ROWS);
        helper.verifyIndicatorFormula(ROWS);
        List<Map<String, String>> wrong = Arrays.asList(
                ROWS.get(0), ROWS.get(1), Map.of("NodeName", "Cpp", "NodeFormula", "Docs/Cites"));
        assertThrows(AssertionError.class, () -> helper.verifyIndicatorFormula(wrong));
    }

    @Test
    public void compareNodeValuesAppliesEachOperator() throws Exception {
        ServiceHelpers helper = stored("indicators", "indicators.json");
        helper.setProdEnv();
        helper.getRequest("indicators");
        helper.storeOutput("indicators.json");
        List<Map<String, String>> docs = ROWS.subList(0, 1), cites = ROWS.subList(1, 2);
        // Passing >= for both rows, and <= and == for Cites, means Cites match in the two copies
        // while Docs differ; the failing <= check names Docs in its message.
        helper.compareNodeValues("indicators.json", "indicators.json", ">=", ROWS.subList(0, 2));
        helper.compareNodeValues("indicators.json", "indicators.json", "<=", cites);
        helper.compareNodeValues("indicators.json", "indicators.json", "==", cites);
        AssertionError error = assertThrows(AssertionError.class,
                () -> helper.compareNodeValues("indicators.json", "indicators.json", "<=", docs));
        assertTrue(error.getMessage().contains("Docs"));
        assertThrows(AssertionError.class, () -> helper.compareNodeValues("indicators.json", "indicators.json", "==", docs));
    }

    @Test
    public void checkJSONSelectorNodeValuesComparesExpectedValues() throws Exception {
        ServiceHelpers helper = stored("indicators", "indicators.json");
        // ExpectedValues holds the value each selector must yield, for a number node and a string
        // node alike.
        helper.checkJSONSelectorNodeValues("indicators.json", Arrays.asList(
                Map.of("ExpectedValues", "200", "JSONSelector", "$.indicators.docs"),
                Map.of("ExpectedValues", "Research", "JSONSelector", "$.name")));
        assertThrows(AssertionError.class, () -> helper.checkJSONSelectorNodeValues("indicators.json",
                Arrays.asList(Map.of("ExpectedValues", "201", "JSONSelector", "$.indicators.docs"))));
    }

    @Test
    public void getNodeValuesAndVerifyFailsOnMissingOrEmptyNodes() throws Exception {
        ServiceHelpers helper = stored("indicators", "indicators.json");
        helper.getNodeValuesAndVerify("indicators.json", ROWS);
        // A selector that matches nothing must fail, and so must $.label, unlike the three
        // indicator rows above.
        assertThrows(AssertionError.class, () -> helper.getNodeValuesAndVerify("indicators.json",
                Arrays.asList(Map.of("NodeName", "Missing", "JSONSelector", "$.indicators.missing"))));
        assertThrows(AssertionError.class, () -> helper.getNodeValuesAndVerify("indicators.json",
                Arrays.asList(Map.of("NodeName", "Label", "JSONSelector", "$.label"))));
    }

    @Test
    public void jsonTextHelpers() throws Exception {
        // toPrettyFormat indents by two spaces and puts each array element on its own line; text
        // that does not parse comes back unchanged.
        assertEquals("{\n  \"a\": [\n    1\n  ]\n}", ServiceHelpers.toPrettyFormat("{\"a\":[1]}"));
        assertEquals("not json {", ServiceHelpers.toPrettyFormat("not json {"));
        assertTrue(ServiceHelpers.isJSONValid("[1]"));
        assertFalse(ServiceHelpers.isJSONValid(""));
        assertFalse(ServiceHelpers.isJSONValid("{\"a\":"));

        ServiceHelpers helper = new ServiceHelpers();
        helper.writeTextToJSONFile("{\"a\":\n1}", "text.json");
        // Writing and reading back drops the line break, so {"a":\n1} returns as {"a":1}; the file
        // lands in the test output folder.
        assertEquals("{\"a\":1}", helper.readJSONFile(new File(Constants.TEST_OUTPUT_JSON_PATH + "text.json")));
        File file = new File(Constants.DIFF_JSON_OUTPUT_PATH + "written.json");
        helper.writeFileToDirectory("[]", file);
        assertEquals("[]", read(file.getPath()));

        assertEquals("apiuser", Environment.readPropertiesFile(Constants.CONFIG_PATH + "environment.properties").getProperty("app_username"));
        // A missing properties file yields null rather than an exception.
        assertNull(Environment.readPropertiesFile(Constants.CONFIG_PATH + "missing.properties"));
    }

    @Test
    public void initLoggerPrintsInfoOnTheConsole() {
        new UiLogger().initLogger();
        assertTrue(UiLogger.logger.isInfoEnabled());
        // The cast to the log4j-core Logger is needed because the API Logger has no getAppenders;
        // the check passes when a console appender is attached.
        assertTrue(((org.apache.logging.log4j.core.Logger) UiLogger.logger).getAppenders().values().stream()
                .anyMatch(appender -> appender instanceof ConsoleAppender));
    }
}
