package com.ixtafen.feedback.internal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One node of the remote feedback tree ({@code feedback.json}): a reason at the top, its scenes
 * below and their subtypes at the bottom. Each node has an id, titles per locale code, children
 * and the input flag that asks the user for details.
 */
public class FeedbackConfig {
    /**
     * The in-app purchase problem: a node with this id opens the purchase dialog.
     */
    static final String IN_APP_ID = "xd45kd8jfn661jqa";

    private final String id;
    private final boolean input;
    private final Map<String, String> locales = new HashMap<>();
    private final List children = new ArrayList();

    public FeedbackConfig(String id, boolean input) {
        this.id = id;
        this.input = input;
    }

    public String getId() {
        return id;
    }

    public Map<String, String> getLocales() {
        return locales;
    }

    public List getChildren() {
        return children;
    }

    public boolean needsDetail() {
        return input;
    }

    public boolean opensDialog() {
        return IN_APP_ID.equals(id);
    }

    /**
     * A reason with nothing to choose and nothing to type goes straight to the finish page.
     */
    public boolean finishesDirectly() {
        return children.isEmpty() && !input;
    }

    /**
     * A scene without subtypes opens the submit form at once.
     */
    public boolean opensSubmitPage() {
        return children.isEmpty();
    }

    public static class FeedbackChildNode extends FeedbackConfig {
        public FeedbackChildNode(String id, boolean input) {
            super(id, input);
        }
    }

    public static class FeedbackLeafNode extends FeedbackConfig {
        public FeedbackLeafNode(String id, boolean input) {
            super(id, input);
        }
    }
}
