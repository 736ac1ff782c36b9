/*
 * Parse model of an App row whose projects relation links it to Project rows.
 */
package com.alveno.location.xunjimap.model.parse;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseRelation;

@ParseClassName("App")
public class App extends ParseObject {
    public ParseRelation<Project> getProjects() {
        return getRelation("projects");
    }
}
