/*
 * Runs one session of ServiceHelpers calls in the order a step definition makes them: fetch and
 * store test responses, query and check them, then switch to production and compare indicator
 * values.
 */
package com.github.dorvirex.uiserviceshelper.example;

import static com.github.dorvirex.uiserviceshelper.utils.UiLogger.logger;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.github.dorvirex.uiserviceshelper.helper.ServiceHelpers;

/**
 * The README's example: the calls a step definition makes, run against the stand-in servers
 * (stubs/UiServicesStub.java), with env_url and prod_env_url set in pom.xml.
 */
public class ReadmeExample {
    public static void main(String[] args) throws Exception {
        ServiceHelpers helper = new ServiceHelpers();
        // Each request is followed by responseStatus, which fails after a 404, and by storeOutput,
        // which writes that response body to the current output folder.
        helper.getRequest("indicators");
        helper.responseStatus();
        helper.storeOutput("indicators.json");
        helper.getRequestForJSONArray("authors");
        helper.responseStatus();
        helper.storeOutput("authors.json");
        helper.postRequest("authors/3", "newAuthor.json", "}");
        helper.responseStatus();
        helper.storeOutput("newAuthor.json");

        helper.jsonQueryArray("authors.json", "$[*].name");
        helper.checkFields(Arrays.asList("Ann", "Bob"));
        helper.isJSONFileDifferentMetaData("indicators.json", "indicators.json");

        List<Map<String, String>> rows = Arrays.asList(
                Map.of("NodeName", "Docs", "JSONSelector", "$.indicators.docs", "NodeFormula", "Docs"),
                Map.of("NodeName", "Cites", "JSONSelector", "$.indicators.cites", "NodeFormula", "Cites"),
                Map.of("NodeName", "Cpp", "JSONSelector", "$.indicators.cpp", "NodeFormula", "Cites/Docs"));
        // verifyIndicatorFormula works on the values getNodeValues just read for each row, so Cpp
        // is checked against Cites divided by Docs.
        helper.getNodeValues("indicators.json", rows);
        helper.verifyIndicatorFormula(rows);

        // After setProdEnv the requests go to production and storeOutput writes to the production
        // folder, so compareNodeValues below has both copies of indicators.json.
        helper.setProdEnv();
        helper.getRequest("indicators");
        helper.responseStatus();
        helper.storeOutput("indicators.json");
        helper.compareNodeValues("indicators.json", "indicators.json", ">=", rows.subList(0, 1));
        logger.info("README example finished");
    }
}
