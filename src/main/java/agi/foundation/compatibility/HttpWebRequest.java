package agi.foundation.compatibility;

import java.net.URL;

import javax.annotation.Nonnull;

/**
 A request for the resource at an http or https URL.
 */
public class HttpWebRequest extends WebRequest
{
    /**
     Initializes a request.

     @param url The URL.
     */
    HttpWebRequest(@Nonnull URL url)
    {
        super(url);
    }

    /**
     Sets the value of the User-agent HTTP header.

     @param value The user agent.
     */
    public void setUserAgent(@Nonnull String value)
    {
        setHeader("User-Agent", value);
    }
}
