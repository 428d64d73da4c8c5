/*
 * JSON:API staff entry tying a person to a post and a role, with an enum of known posts that each
 * hold a display name.
 */
package com.zenrorio.phoenix.mds_api.Models;

import moe.banana.jsonapi2.HasOne;
import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

@JsonApi(type = "staff")
public class Staff extends Resource
{
    public String description;
    public String post;
    public String role;
    public HasOne<Person> person;

    public Person getPerson()
    {
        // Resolves the person from the resources included in the same document.
        return person.get(getContext());
    }

    public enum StaffPost
    {
        PRODUCER ("режиссер"),
        ACTOR ("актер"),
        SCREENWRITER ("сценарист");

        StaffPost(String post)
        {
            this.postName = post;
        }

        String postName;

        /**
         * Matches the constant name such as ACTOR, not the display text. An empty string gives
         * null, and the catch also turns unknown names and a null argument into null.
         */
        public static StaffPost toStaffPost(String myEnumString)
        {
            StaffPost post = null;
            try
            {
                if(!myEnumString.equals(""))
                {
                    post = valueOf(myEnumString);
                }
            }
            catch (Exception ex)
            {
                // unknown or missing post names map to null
            }
            return post;
        }

        public String getPostName()
        {
            return postName;
        }
    }
}
