/*
 * Sends GET and POST requests to the configured UI services base URL with a session id query, and
 * buffers each streamed response body into a shared builder; storeOutput then repairs the body's
 * closing bracket and writes it to a file under the current output directory. Later steps run JSON
 * path queries on those stored files into shared fields, which the check, compare and formula
 * methods then assert on with JUnit. A request must come before formatResponse, storeOutput or the
 * status checks, and a query before the methods that read dataString. setProdEnv switches the URL,
 * session and output directory together.
 */
package com.github.dorvirex.uiserviceshelper.helper;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.flipkart.zjsonpatch.JsonDiff;
import com.github.dorvirex.uiserviceshelper.utils.Constants;
import com.github.dorvirex.uiserviceshelper.utils.UiLogger;
import com.github.dorvirex.uiserviceshelper.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.PathNotFoundException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.core.GenericType;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.client.ChunkedInput;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import org.junit.Assert;

/**
 * Uses the inherited logger. Each instance keeps the last response, its buffered body and the last
 * query result in fields, so successive calls on one instance build on each other.
 */
public class ServiceHelpers extends UiLogger {
    /**
     * Last HTTP response; every request method replaces it, and the status assertions and chunk
     * reader read it.
     */
    private Response response;
    /**
     * Body of the last request; each request method starts a new builder before
     * chunkResponseToString fills it. It is null until the first request, so formatResponse cannot
     * be called before one.
     */
    private StringBuilder responseSb;
    private Object dataObject;
    /**
     * Text form of the last JSON path result; read by the store, check and compare methods, and
     * set to null when the query file cannot be read or parsed.
     */
    private String dataString;
    /**
     * Sorted comma tokens of two query results, filled by the two store methods and compared by
     * compareJsonQuryOutput.
     */
    private String[] jsonQueryFirstOutput;
    private String[] jsonQuerySecondOutput;
    /**
     * Base URL prefix; the request path is appended to it by plain concatenation.
     */
    String appURL = "";
    String pssID;
    /**
     * Directory prefix for files written by writeTextToJSONFile and read by jsonQuery,
     * jsonQueryArray and the output side of isJSONFileDifferent.
     */
    String responseFilePath;
    String sendHTTPRequestLog = "[Sending HTTPS POST Request to URL]";
    /**
     * Opens the query string; requests with an extra parameter append it after "&".
     */
    public static final String PSSID_QUERY = "?PSSID=";
    /**
     * Parsed trees from the last jsonNodeComparison call.
     */
    JsonNode testResponseNode, prodResponseNode;
    /**
     * Node name to value text, filled by getNodeValues and read by verifyIndicatorFormula.
     */
    HashMap<String, String> indicatorMap;

    /**
     * Targets the test environment by default.
     */
    public ServiceHelpers() {
        try {
            // The session id is fetched first; if it throws, appURL stays "" and responseFilePath
            // stays null, and the error is only logged.
            pssID = Utils.getSessionId();
            appURL = Constants.UISERVICES_ENV;
            responseFilePath = Constants.TEST_OUTPUT_JSON_PATH;
            UiLogger uiLogger = new UiLogger();
            uiLogger.initLogger();
        } catch (IOException e) {
            logger.error(e);
        }
    }

    /**
     * Unlike the constructor, this lets the IOException escape; because the session id is fetched
     * first, a failure leaves all three fields unchanged. Call it before the requests and
     * storeOutput that should use production.
     */
    public void setProdEnv() throws IOException {
        pssID = Utils.getProdSessionId();
        appURL = Constants.UISERVICES_PROD_ENV;
        responseFilePath = Constants.PROD_OUTPUT_JSON_PATH;
    }

    /**
     * Joins lines with no separator, which keeps JSON meaning since line breaks are only
     * whitespace. On an IOException it returns what was read so far, which is "" for a missing
     * file.
     */
    public String readJSONFile(File file) {
        StringBuilder sb = new StringBuilder();
        String line;
        try (FileReader fr = new FileReader(file)) {
            BufferedReader br = new BufferedReader(fr);
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            logger.error(e);
        }
        return sb.toString();
    }

    public void writeTextToJSONFile(String text, String outputFileName) {
        // Path is built by string concatenation, so the directory value must end with its own
        // separator; FileWriter replaces any existing file.
        File responseFile = new File(responseFilePath + outputFileName);
        try (FileWriter fw = new FileWriter(responseFile)) {
            fw.write(text);
            logger.info("Store the output Response to JSON File Succeeded : " + responseFile.getCanonicalPath());
        } catch (IOException e) {
            logger.error("writeTextToJSONFile : Store the output Response to JSON File Failed:" + e.getMessage());
        }
    }

    /**
     * Same write as above but with a caller-chosen file and no success log.
     */
    public void writeFileToDirectory(String text, File fileLoc) {
        try (FileWriter fw = new FileWriter(fileLoc)) {
            fw.write(text);
        } catch (IOException e) {
            logger.error(e);
        }
    }

    /**
     * Pretty-prints objects and arrays with Gson; a JSON primitive or null comes back as given,
     * and text that fails to parse is logged and returned unchanged.
     */
    public static String toPrettyFormat(String jsonText) {
        JsonParser parser = new JsonParser();
        try {
            JsonElement jsonElement = parser.parse(jsonText);
            if (jsonElement.isJsonObject()) {
                JsonObject json = parser.parse(jsonText).getAsJsonObject();
                Gson gson = new GsonBuilder().setPrettyPrinting().create();
                return gson.toJson(json);
            } else if (jsonElement.isJsonArray()) {
                JsonArray jsonArray = parser.parse(jsonText).getAsJsonArray();
                Gson gson = new GsonBuilder().setPrettyPrinting().create();
                return gson.toJson(jsonArray);
            }
        } catch (Exception e) {
            logger.error(e.getMessage());
            return jsonText;
        }
        return jsonText;
    }

    /**
     * Empty text is rejected up front; only IOException is caught, so null input throws a
     * NullPointerException from isEmpty.
     */
    public static boolean isJSONValid(String jsonInString) {
        try {
            if (jsonInString.isEmpty()) {
                return false;
            }
            ObjectMapper mapper = new ObjectMapper();
            mapper.readTree(jsonInString);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Tries the buffered body as is, then with "}" added, then with "]" added, and returns the
     * first variant that parses. For example, a buffer of {"a":{"b":1} fails alone, but
     * {"a":{"b":1}} parses and is returned.
     */
    public String formatResponse() {
        String resChunkedStr = responseSb.toString();
        String formattedJSONResponseStr;
        if (isJSONValid(resChunkedStr)) {
            logger.info("JSON Response: \n" + toPrettyFormat(resChunkedStr));
            return resChunkedStr;
        } else {
            formattedJSONResponseStr = resChunkedStr + "}";
            if (isJSONValid(formattedJSONResponseStr)) {
                logger.info("JSON Response:\n " + toPrettyFormat(formattedJSONResponseStr));
                return formattedJSONResponseStr;
            } else {
                formattedJSONResponseStr = resChunkedStr + "]";
                if (isJSONValid(formattedJSONResponseStr)) {
                    logger.info("JSON Response:\n " + toPrettyFormat(formattedJSONResponseStr));
                    return formattedJSONResponseStr;
                } else {
                    // When no variant parses, the returned text starts with this message, so
                    // storeOutput writes the message plus the raw body to the file.
                    logger.info(toPrettyFormat("Response String is not correct \n" + resChunkedStr));
                    return "Response String is not correct \n" + resChunkedStr;
                }
            }
        }
    }

    /**
     * Requires response and a fresh responseSb, which each request method sets before calling it.
     * It blocks until read returns null at the end of the stream, and re-appends the boundary
     * after every chunk, so once a chunk was read the buffer ends with the boundary.
     */
    public void chunkResponseToString(String boundaryValue) {

        ChunkedInput<String> chunkedInput = response.readEntity(new GenericType<ChunkedInput<String>>() {
        });
        chunkedInput.setParser(ChunkedInput.createParser(boundaryValue));
        String chunk;
        while ((chunk = chunkedInput.read()) != null) {
            responseSb.append(chunk);
            responseSb.append(boundaryValue);
        }
    }

    /**
     * Builds appURL + uri + "?PSSID=" + pssID, for example "/x" gives appURL + "/x?PSSID="
     * followed by the id, and logs the URL with the id masked. The body is fully buffered before
     * the status is returned.
     */
    public int getRequest(final String uri) {
        String baseURL = appURL + uri;
        String url = baseURL + PSSID_QUERY + pssID;
        responseSb = new StringBuilder();
        Client client = ClientBuilder.newClient();
        response = client.target(url).request().get();
        logger.info("[HTTPS GET Request]");
        logger.info(Constants.ENDPOINT_URL_LOGTEXT + uri);
        logger.info(Constants.HTTPS_REQUEST_LOGTEXT);
        logger.info(baseURL + PSSID_QUERY + "****");
        // Responses on this path are split on the two-character boundary "}}"; all others on "}".
        if (uri.contains("/undefined/metadata/filters")) {
            chunkResponseToString("}}");
        } else {
            chunkResponseToString("}");
        }

        return response.getStatus();
    }

    /**
     * Splits the body on "]" for endpoints that answer with a JSON array.
     */
    public int getRequestForJSONArray(final String uri) {
        String baseURL = appURL + uri;

        String url = baseURL + PSSID_QUERY + pssID;

        responseSb = new StringBuilder();
        Client clientNew = ClientBuilder.newClient();
        response = clientNew.target(url).request().get();
        logger.info(Constants.ENDPOINT_URL_LOGTEXT + uri);
        logger.info(Constants.HTTPS_REQUEST_LOGTEXT);
        logger.info(baseURL + PSSID_QUERY + "****");
        chunkResponseToString("]");

        return response.getStatus();
    }

    /**
     * queryParameter is appended as given after "&" with no encoding, so it must already read like
     * name=value; for example "size=10" yields ...?PSSID=<id>&size=10.
     */
    public int getRequest(final String queryParameter, final String uri) {
        String baseURL = appURL + uri;

        String urlNew = baseURL + PSSID_QUERY + pssID + "&" + queryParameter;
        responseSb = new StringBuilder();
        Client client = ClientBuilder.newClient();
        response = client.target(urlNew).request().get();
        logger.info("[HTTPS GET Request to URL with Query paramerer]");
        logger.info(Constants.ENDPOINT_URL_LOGTEXT + uri);
        logger.info(Constants.HTTPS_REQUEST_LOGTEXT);
        logger.info(baseURL + PSSID_QUERY + "****&" + queryParameter);
        if (uri.contains("/undefined/metadata/filters")) {
            chunkResponseToString("}}");
        } else {
            chunkResponseToString("}");
        }

        return response.getStatus();
    }

    /**
     * Same URL shape as the query-parameter GET, with the body split on "]".
     */
    public int getRequestForJSONArray(final String queryParameter, final String uri) {
        String baseURL = appURL + uri;
        String url = baseURL + PSSID_QUERY + pssID + "&" + queryParameter;

        responseSb = new StringBuilder();
        Client clientNew = ClientBuilder.newClient();
        response = clientNew.target(url).request().get();
        logger.info("[GET Request For JSON Array Response]");
        logger.info(Constants.ENDPOINT_URL_LOGTEXT + uri);
        logger.info(Constants.HTTPS_REQUEST_LOGTEXT);
        logger.info(baseURL + PSSID_QUERY + "****&" + queryParameter);
        chunkResponseToString("]");

        return response.getStatus();
    }

    /**
     * The body is read from REQUEST_BODY_JSON_DATA_PATH + file name; since readJSONFile returns ""
     * on a missing file, an empty body is posted then. The caller chooses the boundary used to
     * split the response.
     */
    public int postRequest(final String uri, final String inputJsonRequestFileName, String delimiter) {
        String baseURL = appURL + uri;
        String url = baseURL + PSSID_QUERY + pssID;

        File jsonFile = new File(Constants.REQUEST_BODY_JSON_DATA_PATH + inputJsonRequestFileName);
        String requestBody = readJSONFile(jsonFile);

        responseSb = new StringBuilder();
        Client client = ClientBuilder.newClient();
        response = client.target(url).request(MediaType.APPLICATION_JSON).post(Entity.entity(requestBody, MediaType.APPLICATION_JSON_TYPE));
        logger.info("[Sending HTTPS POST Request with JSON Request Body]");
        logger.info(Constants.ENDPOINT_URL_LOGTEXT + uri);
        logger.info(sendHTTPRequestLog);
        logger.info(baseURL + PSSID_QUERY + "****");
        try {
            logger.info("JSON File Path having Request Body: " + jsonFile.getCanonicalPath());
        } catch (IOException e) {
            logger.error(e);
        }
        logger.info("JSON Request Body:\n " + toPrettyFormat(requestBody));
        chunkResponseToString(delimiter);

        return response.getStatus();
    }

    /**
     * Same as the other POST, with queryParameter appended after "&" unencoded.
     */
    public int postRequest(final String queryParameter, final String uri, final String inputJsonRequestFileName, String delimiter) {
        String baseURL = appURL + uri;
        String url = baseURL + PSSID_QUERY + pssID + "&" + queryParameter;

        File jsonFile = new File(Constants.REQUEST_BODY_JSON_DATA_PATH + inputJsonRequestFileName);
        String requestBody = readJSONFile(jsonFile);

        responseSb = new StringBuilder();
        Client client = ClientBuilder.newClient();

        response = client.target(url).request(MediaType.APPLICATION_JSON).post(Entity.entity(requestBody, MediaType.APPLICATION_JSON_TYPE));
        logger.info("[Sending HTTP POST Request with Query Parameter and JSON Request Body]");
        logger.info(Constants.ENDPOINT_URL_LOGTEXT + uri);
        logger.info(sendHTTPRequestLog);
        logger.info(baseURL + PSSID_QUERY + "****&" + queryParameter);
        logger.info("JSON File Path with Request Body: " + jsonFile.getAbsolutePath());
        logger.info("JSON Request Body: " + toPrettyFormat(requestBody));
        chunkResponseToString(delimiter);
        return response.getStatus();
    }

    /**
     * The file root must be a JSON object; an array root ends in a ClassCastException, which is
     * not caught. The result replaces dataString for the later checks; a read or parse error
     * leaves it null.
     */
    public void jsonQuery(final String fileName, final String jsonPath) {
        logger.info("Querying JSON on " + fileName + ".json  with Query Path: [" + jsonPath + "]");
        JSONParser parser = new JSONParser();
        try (FileReader reader = new FileReader(responseFilePath + fileName)) {
            Object obj = parser.parse(reader);
            JSONObject jsonObject = (JSONObject) obj;
            String body = jsonObject.toJSONString();
            // The path runs on the reserialised text; a path with no match throws
            // PathNotFoundException, which escapes this catch and leaves dataString from the
            // previous query.
            dataObject = JsonPath.parse(body).read(jsonPath);
            dataString = dataObject.toString();
            logger.info("JSON path Query output is :\n " + ServiceHelpers.toPrettyFormat(dataString));
        } catch (IOException | ParseException e) {
            dataString = null;
            logger.error(e);
        }

    }

    /**
     * Drops the first and last character, splits on commas and sorts; for example ["b","a"] gives
     * "b","a" and sorts to "a","b". A comma inside a value also splits it, and "[]" gives one
     * empty token. A null or empty dataString throws, the error is logged and the previous array
     * is kept.
     */
    public void storeJsonQueryFirstOutput() {

        try {
            String dataStringFirstOutput = dataString;
            int length = dataStringFirstOutput.length();
            dataStringFirstOutput = dataStringFirstOutput.substring(1, length - 1);
            jsonQueryFirstOutput = dataStringFirstOutput.split(",");
            Arrays.sort(jsonQueryFirstOutput);
            logger.info("The sorted array output for the first json query" + Arrays.toString(jsonQueryFirstOutput));

        } catch (Exception e) {
            logger.error(e);
        }
    }

    /**
     * Same token and sort steps as storeJsonQueryFirstOutput, but fills the second array for the
     * later comparison.
     */
    public void storeJsonQuerySecondOutput() {

        try {
            String dataStringSecondOutput = dataString;
            int length = dataStringSecondOutput.length();
            dataStringSecondOutput = dataStringSecondOutput.substring(1, length - 1);
            jsonQuerySecondOutput = dataStringSecondOutput.split(",");
            Arrays.sort(jsonQuerySecondOutput);
            logger.info("The sorted array output for the second json query " + Arrays.toString(jsonQuerySecondOutput));


        } catch (Exception e) {
            logger.error(e);
        }
    }

    /**
     * Expects each of two jsonQuery calls to be followed by its store method; two arrays that are
     * both still null also count as equal.
     */
    public void compareJsonQuryOutput() {
        logger.info("Compare the two json queries outputs: " + Arrays.equals(jsonQueryFirstOutput, jsonQuerySecondOutput));
        Assert.assertEquals(true, Arrays.equals(jsonQueryFirstOutput, jsonQuerySecondOutput));
    }

    /**
     * Array-root counterpart of jsonQuery: the parsed root is cast to JSONArray, so an object root
     * throws a ClassCastException that is not caught.
     */
    public void jsonQueryArray(final String fileName, final String jsonPath) {
        logger.info("Querying JSON on " + fileName + "  with Query Path: [" + jsonPath + "]");
        JSONParser parser = new JSONParser();
        try (FileReader reader = new FileReader(responseFilePath + fileName)) {
            Object obj = parser.parse(reader);
            JSONArray jsonObjects = (JSONArray) obj;
            String body = jsonObjects.toJSONString();
            dataObject = JsonPath.parse(body).read(jsonPath);
            dataString = dataObject.toString();
            logger.info("JSON path Query output :\n " + ServiceHelpers.toPrettyFormat(dataString));
        } catch (IOException | ParseException e) {
            dataString = null;
            logger.error(e);
        }

    }

    /**
     * Reads the status of the last request, so a request must have run on this instance.
     */
    public void notFoundResponseStatus() {
        logger.info("HTTP Response code: " + response.getStatus());
        Assert.assertEquals(404, response.getStatus());
    }

    public void responseStatus() {
        logger.info("HTTP Response code: " + response.getStatus());
        Assert.assertEquals(200, response.getStatus());
    }

    /**
     * Returns false only when an empty diff was computed. Exceptions are logged, not thrown; one
     * raised before the diff is checked, as for a missing, empty or unparsable file, leaves the
     * result true. The diff goes to DIFF_JSON_OUTPUT_PATH; for example, "exp.json" and "out.json"
     * give "exp_out_diff.json".
     */
    public Boolean isJSONFileDifferent(final String jsonFileOutput, final String jsonFileExpected) {
        Boolean diffFlag = true;
        try {
            File fileExpected = new File(Constants.EXPECTED_JSON_DATA_PATH + jsonFileExpected);
            String leftJson = readJSONFile(fileExpected);

            File fileOutput = new File(responseFilePath + jsonFileOutput);
            String rightJson = readJSONFile(fileOutput);

            logger.info("Compare Two JSON Files: " + fileExpected.getCanonicalPath() + "  AND  " + fileOutput.getCanonicalPath());

            ObjectMapper objMapper = new ObjectMapper();
            JsonNode beforeNode = objMapper.readValue(leftJson, JsonNode.class);
            JsonNode afterNode = objMapper.readValue(rightJson, JsonNode.class);
            // The patch is a JSON array of operations, so identical trees serialise to "[]".
            JsonNode patchNode = JsonDiff.asJson(beforeNode, afterNode);
            String diff = patchNode.toString();


            if (diff.equalsIgnoreCase("[]")) {
                diffFlag = false;
                logger.info("The Two JSON Files are same");
            } else {
                diffFlag = true;
                // A name with no dot makes lastIndexOf return -1 and substring throw; the catch
                // below then keeps the result true and no diff file is written.
                String fName1 = jsonFileExpected.substring(0, jsonFileExpected.lastIndexOf('.'));
                String fName2 = jsonFileOutput.substring(0, jsonFileOutput.lastIndexOf('.'));
                File fileLoc = new File(Constants.DIFF_JSON_OUTPUT_PATH + fName1 + "_" + fName2 + "_diff.json");
                writeFileToDirectory(diff, fileLoc);
                logger.info("The Two JSON Files are not same");
            }
        } catch (Exception e) {
            logger.error(e);
        }
        return diffFlag;
    }

    public void isJSONFileDifferentMetaData(final String jsonFileOutput, final String jsonFileExpected) {
        // Fails when a difference or any error left the flag true.
        Boolean diffFlag = isJSONFileDifferent(jsonFileOutput, jsonFileExpected);
        Assert.assertTrue("Compare two JSON Files", !diffFlag);
    }

    /**
     * This function stores the formatted response string as a json file under the current response file path.
     * The main purpose of this function is to write output as json file
     *
     * @param outputFileName File name of output json file
     */
    public void storeOutput(final String outputFileName) {
        // Reads responseSb, so a request must have run on this instance first.
        String jsonResponseText = formatResponse();
        logger.info("JSON Response  :\n" + toPrettyFormat(jsonResponseText));
        writeTextToJSONFile(jsonResponseText, outputFileName);
    }

    /**
     * Checks each expected text as a substring of the whole result, not per element, so "ab" is
     * found in ["abc"]; the first missing entry fails the test, and a null dataString throws.
     */
    public void checkFields(final List<String> fields) {
        for (String fieldsValue : fields) {
            if (dataString.contains(fieldsValue)) {
                Assert.assertTrue(true);
            } else {
                Assert.fail();
            }
        }
    }

    public void checkList(final String fields) {
        // Tokens are not trimmed, so "a, b" looks for " b" with its leading space.
        String[] tokens = fields.split(",");
        for (String fieldsValue : tokens) {
            if (dataString.contains(fieldsValue)) {
                Assert.assertTrue(true);
            } else {
                Assert.fail();
            }
        }
    }

    public void startScenarioExecution(String scenarioName) {
        logger.info("[Execution Started for Scenario ....] --> " + scenarioName);
    }

    public void endScenarioExecution(String scenarioName) {
        logger.info("[Execution Ended for Scenario ....] --> " + scenarioName);
    }

    /**
     * Reads from the fixed test and production output directories whatever responseFilePath is,
     * writes the diff only when the trees differ and asserts nothing; parse errors propagate as
     * IOException.
     */
    public void jsonNodeComparison(final String testEnvOpJson, final String prodEnvOpJson) throws IOException {

        File testResponseFile = new File(Constants.TEST_OUTPUT_JSON_PATH + testEnvOpJson);
        String testResponseBody = readJSONFile(testResponseFile);
        logger.info("testEnvOutputJson:\n" + toPrettyFormat(testResponseBody));

        File prodResponseFile = new File(Constants.PROD_OUTPUT_JSON_PATH + prodEnvOpJson);
        String prodResponseBody = readJSONFile(prodResponseFile);
        logger.info("prodEnvOutputJson:\n" + toPrettyFormat(prodResponseBody));

        ObjectMapper mapper = new ObjectMapper();
        testResponseNode = mapper.readValue(testResponseBody, JsonNode.class);
        prodResponseNode = mapper.readValue(prodResponseBody, JsonNode.class);
        JsonNode patchNode = JsonDiff.asJson(testResponseNode, prodResponseNode);
        String diff = patchNode.toString();

        // A name without a dot throws here even when the files match, since this runs before the
        // equality check.
        String fNametestEnvOpJson = testEnvOpJson.substring(0, testEnvOpJson.lastIndexOf('.'));
        String fNameprodEnvOpJson = prodEnvOpJson.substring(0, prodEnvOpJson.lastIndexOf('.'));

        File fileLoc = new File(Constants.DIFF_JSON_OUTPUT_PATH + fNametestEnvOpJson + "_" + fNameprodEnvOpJson + "_diff.json");
        if (!diff.equalsIgnoreCase("[]")) {
            writeFileToDirectory(diff, fileLoc);
            logger.info("The Two JSON Files content not the Same ");
        }
    }

    /**
     * dataString must hold JSON array text. Both lists are sorted before equals, so order is
     * ignored but duplicates count: ["b","a"] matches ["a","b"] but not ["a","b","b"]. Elements
     * that are not mutually comparable, such as objects, make the sort throw.
     */
    public void compareJsonQueryOutput(String expectedfilename) throws IOException {

        logger.info("Comparing the JSON Query output with " + expectedfilename);
        ObjectMapper mapper = new ObjectMapper();
        List<String> actualData = mapper.readValue(dataString, List.class);
        List<String> expectedData = mapper.readValue(readJSONFile(new File(Constants.EXPECTED_JSON_DATA_PATH + expectedfilename)), List.class);
        Collections.sort(actualData);
        Collections.sort(expectedData);
        logger.info("Actual Data  :\n" + actualData);
        logger.info("Expected Data  :\n" + expectedData);
        if (actualData.equals(expectedData)) {
            Assert.assertTrue(true);
        } else {
            Assert.fail();
            logger.info("The two JSON Files content are not same");
        }
    }

    /**
     * Replaces indicatorMap on each call; every row supplies a node name and a JSON path, and a
     * duplicate name keeps the last value. A path with no match throws PathNotFoundException out
     * of the loop.
     */
    public void getNodeValues(final String output, final List<java.util.Map<String, String>> jsonPathList) throws IOException {
        indicatorMap = new HashMap<>();
        String nodeName, jsonPath, nodeValue;
        File testResponseFile = new File(Constants.TEST_OUTPUT_JSON_PATH + output);
        DocumentContext dcTest = JsonPath.parse(testResponseFile);
        for (java.util.Map<String, String> map : jsonPathList) {
            nodeName = map.get(Constants.NODE_NAME).trim();
            jsonPath = map.get(Constants.JSON_SELECTOR).trim();
            nodeValue = dcTest.read(jsonPath).toString();
            indicatorMap.put(nodeName, nodeValue);
            logger.info("[nodeName: " + nodeName + " , NodeValue: " + nodeValue + "]");
        }
    }

    /**
     * Needs getNodeValues first. For each row, every name in indicatorMap is replaced in the
     * formula by its value, the result is evaluated as JavaScript and compared with the row's own
     * stored value. For example, with A=2, B=3, C=5, row C with formula A+B becomes 2+3, evaluates
     * to 5 and matches 5.0.
     */
    public void verifyIndicatorFormula(final List<java.util.Map<String, String>> jsonPathList) throws ScriptException {
        Boolean flag = true;
        Double actualResult, expectedResult;
        for (java.util.Map<String, String> mapNodeNameValue : jsonPathList) {
            String nodeName = mapNodeNameValue.get(Constants.NODE_NAME).trim();
            String nodeFormula = mapNodeNameValue.get("NodeFormula").trim();
            logger.info("Verifying result based on INDICATOR FORMULA:" + nodeName + "=" + nodeFormula);
            String actualCalResultStr = null;
            Object actualEvaluatedResult;
            String nodeNameValueFromIndicatorMap = indicatorMap.get(nodeName);
            for (Map.Entry<String, String> val : indicatorMap.entrySet()) {
                // Plain text replacement in HashMap order; with an empty indicatorMap the loop
                // never runs and actualCalResultStr stays null for eval.
                actualCalResultStr = nodeFormula.replace(val.getKey(), val.getValue());
                nodeFormula = actualCalResultStr;
            }
            ScriptEngineManager mgr = new ScriptEngineManager();
            // getEngineByName returns null when the runtime provides no JavaScript engine, and the
            // eval call then throws.
            ScriptEngine engine = mgr.getEngineByName("JavaScript");
            actualEvaluatedResult = engine.eval(actualCalResultStr);
            // Going through text accepts both integer and floating results from the engine, such
            // as "5" or "5.0".
            actualResult = Double.parseDouble(String.valueOf(actualEvaluatedResult));
            expectedResult = Double.parseDouble(nodeNameValueFromIndicatorMap);
            logger.info("Actual Value : " + actualResult + " Expected Value:" + expectedResult);
            // Exact comparison: 0.1+0.2 evaluates to 0.30000000000000004, which does not match a
            // stored 0.3.
            flag = actualResult.compareTo(expectedResult) == 0;
            logger.info("Compare the actual Node value from indicator with value calculated from indicator formula");
            Assert.assertTrue("[Expected Value: " + expectedResult + ", Actual Result: " + actualResult + "]", flag);
        }
    }


    /**
     * Left values come from the test output directory and right values from the production one,
     * each read through the same selector. ">=" and "<=" compare as written; any other operator
     * means equality. For example, left 5 and right 3 pass with ">=" and fail with "<=".
     * Non-numeric values throw NumberFormatException.
     */
    public void compareNodeValues(final String jsonFileLeft, final String jsonFileRight, String compareOperator, final List<java.util.Map<String, String>> jsonPathList) throws IOException {
        String jsonQueryOutputStringRight;
        String jsonQueryOutputStringLeft;
        String nodeName = "", jsonSelector = "";

        File responseFileLeft = new File(Constants.TEST_OUTPUT_JSON_PATH + jsonFileLeft);
        DocumentContext dcLeft = JsonPath.parse(responseFileLeft);
        File responseFileRight = new File(Constants.PROD_OUTPUT_JSON_PATH + jsonFileRight);
        DocumentContext dcRight = JsonPath.parse(responseFileRight);

        for (java.util.Map<String, String> nodeNameJselectorMap : jsonPathList) {
            nodeName = nodeNameJselectorMap.get(Constants.NODE_NAME);
            jsonSelector = nodeNameJselectorMap.get(Constants.JSON_SELECTOR);
            logger.info("\nNodeName: " + nodeName + " JSONSelector: " + jsonSelector);

            jsonQueryOutputStringLeft = dcLeft.read(jsonSelector).toString();
            jsonQueryOutputStringRight = dcRight.read(jsonSelector).toString();
            logger.info("verify that " + nodeName + " ((" + jsonSelector + ")) " + jsonQueryOutputStringLeft + " " + compareOperator + " " + jsonQueryOutputStringRight);
            Double nodeValueLeft = Double.parseDouble(jsonQueryOutputStringLeft);
            Double nodeValueRight = Double.parseDouble(jsonQueryOutputStringRight);
            Boolean flag;

            if (compareOperator.equals(">=")) {
                flag = nodeValueLeft.compareTo(nodeValueRight) >= 0;
            } else if (compareOperator.equals("<=")) {
                flag = nodeValueLeft.compareTo(nodeValueRight) <= 0;
            } else {
                flag = nodeValueLeft.compareTo(nodeValueRight) == 0;
            }
            Assert.assertTrue("verify that " + nodeName + " ((" + jsonSelector + ")) " + jsonQueryOutputStringLeft + " " + compareOperator + " " + jsonQueryOutputStringRight, flag);
        }
    }

    /**
     * Compares the text form of each selected value with the trimmed expected text, so a number
     * read as "10" does not match an expected "10.0".
     */
    public void checkJSONSelectorNodeValues(final String outputResponseFileName, final List<java.util.Map<String, String>> jsonPathList) throws IOException {
        String expetedNodeValue, actualNodeValue, jsonPath;
        File responseFile = new File(Constants.TEST_OUTPUT_JSON_PATH + outputResponseFileName);
        DocumentContext dcTest = JsonPath.parse(responseFile);
        for (Map<String, String> map : jsonPathList) {
            expetedNodeValue = map.get("ExpectedValues").trim();
            jsonPath = map.get(Constants.JSON_SELECTOR).trim();
            actualNodeValue = dcTest.read(jsonPath).toString();
            logger.info("actualNodeValue: " + actualNodeValue);
            logger.info("expetedNodeValue: " + expetedNodeValue);
            Assert.assertEquals("Checking node value", actualNodeValue, expetedNodeValue);
        }
    }

    public void getNodeValuesAndVerify(final String outputResponseFileName, final List<java.util.Map<String, String>> jsonPathList) throws IOException {
        String nodeName, nodeValue, jsonPath;
        HashMap nodeMap = new HashMap();
        File testResponseFile = new File(Constants.TEST_OUTPUT_JSON_PATH + outputResponseFileName);
        DocumentContext dcTest = JsonPath.parse(testResponseFile);
        for (java.util.Map<String, String> map : jsonPathList) {
            nodeName = map.get(Constants.NODE_NAME).trim();
            jsonPath = map.get(Constants.JSON_SELECTOR).trim();
            try {
                // A JSON null reads as Java null and becomes a null string here.
                nodeValue = Objects.toString(dcTest.read(jsonPath), null);
                if (nodeValue != null && nodeValue.isEmpty()) {
                    logger.info(nodeName + " : Empty Value Found..");
                    // assertFalse with true always fails, so this ends the test with the given
                    // message.
                    Assert.assertFalse(nodeName + " : Empty Value Found..", true);
                } else if (nodeValue == null) {
                    logger.info(nodeName + "  :Null Value found..");
                    Assert.assertFalse(nodeName + "  :Null Value found..", true);
                }
                // The map is local to this call and is dropped when the method returns.
                nodeMap.put(nodeName, nodeValue);
                logger.info("[nodeName: " + nodeName + " , NodeValue: " + nodeValue + "]");
            } catch (PathNotFoundException pnfException) {
                logger.info(pnfException.getMessage());
                Assert.assertFalse("JSON Path is not present", true);
            }
        }
    }
}
