/*
 * Builds a table-of-contents entry from a parsed JSON object. The constructor copies the title and
 * target, then walks the "section" value and gathers every "subsection" it finds into one flat
 * list of Subsection objects. A key may hold either a single JSONObject or a JSONArray, so each
 * level is checked for both shapes, and any other shape is ignored. The getters and setters then
 * expose or replace those results, and no other state is shared.
 */
package com.zendanor.client.android.bookstore.reader.parser;

import com.zendanor.client.android.bookstore.reader.xmlToJson.JSONArray;
import com.zendanor.client.android.bookstore.reader.xmlToJson.JSONObject;

import java.util.ArrayList;

public class Disc {
    private String title;
    private String target;
    /**
     * Stays null when the JSON has no "section" key. Otherwise it is a list, possibly empty, in
     * document order: sections from first to last, and within each section its subsections from
     * first to last.
     */
    private ArrayList<Subsection> subsections;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public ArrayList<Subsection> getSubsections() {
        return subsections;
    }

    public void setSubsections(ArrayList<Subsection> subsections) {
        this.subsections = subsections;
    }

    /**
     * The section level itself is not kept, only its subsections. Example: section is an array of
     * two objects, the first holding a subsection array of two entries and the second a single
     * subsection object, so the list ends up with three Subsection entries.
     */
    public  Disc(JSONObject disc)
    {
        // Missing keys become the empty string instead of null, so title and target are never null
        // after construction.
        title = disc.optString("title","");
        target = disc.optString("target","");
        Object section = disc.opt("section");
        if (section != null)
        {
            int i;
            subsections = new ArrayList<>();
            // The == test on getClass() matches the exact class only, so a subclass of JSONArray
            // or JSONObject falls through both branches and leaves the list empty.
            if (section.getClass() == JSONArray.class)
            {
                JSONArray sectionarray = (JSONArray)section;
                for(i=0;i<sectionarray.length(); i++)
                {
                    Object sectionelem = sectionarray.opt(i);
                    // Array entries that are null or are not objects are skipped, and the loop
                    // goes on with the next section.
                    if (sectionelem == null || sectionelem.getClass() != JSONObject.class) continue;
                    JSONObject sectionobj = (JSONObject) sectionelem;
                    Object subs = sectionobj.opt("subsection");
                    if (subs != null)
                    {
                        if (subs.getClass() == JSONArray.class)
                        {
                            JSONArray subsectionarray = (JSONArray)subs;
                            for (int j=0; j<subsectionarray.length(); j++)
                            {
                                JSONObject subsection = subsectionarray.getJSONObject(j);
                                subsections.add(new Subsection(subsection));
                            }
                        }
                        else if (subs.getClass() == JSONObject.class)
                        {
                            JSONObject subsection = (JSONObject)subs;
                            subsections.add(new Subsection(subsection));
                        }
                    }
                }

            }
            else if (section.getClass() == JSONObject.class)
            {
                JSONObject sectionobj = (JSONObject) section;
                Object subs = sectionobj.opt("subsection");
                if (subs != null)
                {
                    if (subs.getClass() == JSONArray.class)
                    {
                        JSONArray subsectionarray = (JSONArray)subs;
                        for (i=0; i<subsectionarray.length(); i++)
                        {
                            JSONObject subsection = subsectionarray.getJSONObject(i);
                            subsections.add(new Subsection(subsection));
                        }
                    }
                    else if (subs.getClass() == JSONObject.class)
                    {
                        JSONObject subsection = (JSONObject)subs;
                        subsections.add(new Subsection(subsection));
                    }
                }
            }

        }
    }
}
