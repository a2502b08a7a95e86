package tools.hone.example;

import tools.hone.library.HoneApplication;

/**
 * The example app's application: gives the library its project.
 */
public class ExampleApplication extends HoneApplication {

    /**
     * The id and name come back in device info, and the test cloud server checks the project's
     * secret.
     */
    @Override
    protected String getHoneProjectId() {
        return "example-project";
    }

    @Override
    protected String getHoneProjectSecret() {
        return "example-secret";
    }

    @Override
    protected String getHoneProjectName() {
        return "Hone Example";
    }
}
