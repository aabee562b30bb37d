// A stand-in for the Google People API client (google-api-services-people, class People), not the real thing: with
// no network to Google, people().get(..).execute() answers from the local account, which has no fields beyond the
// email, name and photo the sign-in gives (GoogleSignIn stand-in), so the Person it returns is empty.
package com.google.api.services.people.v1;

import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.services.people.v1.model.Person;

import java.io.IOException;

public class People {

    private People() {
    }

    public PeopleOperations people() {
        return new PeopleOperations();
    }

    public class PeopleOperations {

        public Get get(String resourceName) {
            return new Get();
        }

        public class Get {

            public Get setRequestMaskIncludeField(String requestMaskIncludeField) {
                return this;
            }

            public Person execute() throws IOException {
                return new Person();
            }
        }
    }

    public static final class Builder {

        public Builder(HttpTransport transport, JsonFactory jsonFactory, HttpRequestInitializer httpRequestInitializer) {
        }

        public Builder setApplicationName(String applicationName) {
            return this;
        }

        public People build() {
            return new People();
        }
    }
}
