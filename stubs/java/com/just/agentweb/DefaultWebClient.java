// Stand-in for AgentWeb's DefaultWebClient (not served by any registry here): the setting MainActivity names.
package com.just.agentweb;

public class DefaultWebClient {
    public enum OpenOtherPageWays {
        DISALLOW
    }
}
