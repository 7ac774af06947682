/*
 * Turns a static resource, a content value or a url into one HTML string, stored in name next to
 * the inputs it came from. The builder tries sources in a fixed order. First a static resource
 * formatted with its type's template, then content wrapped as the src of an iframe page. Last
 * comes url, wrapped the same way when it is a network URL or used unchanged otherwise. toBuilder
 * maps the stored fields back to the builder's inputs so the object can be rebuilt.
 */
package com.belbelix.sdk.vast.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.webkit.URLUtil;

import java.util.Locale;

class HtmlResource {

    /**
     * Holds the generated HTML: build passes its result string here.
     */
    @NonNull
    final String name;

    @Nullable
    final Resource staticResource;

    /**
     * Receives the builder's content, the value wrapped in an iframe page.
     */
    @Nullable
    final String url;

    /**
     * Receives the builder's url, which build uses as raw markup unless it is a network URL.
     */
    @Nullable
    final String htmlSnippet;

    @VisibleForTesting
    HtmlResource(@NonNull String name,
                 @Nullable Resource staticResource,
                 @Nullable String url,
                 @Nullable String htmlSnippet) {
        this.name = name;
        this.staticResource = staticResource;
        this.url = url;
        this.htmlSnippet = htmlSnippet;
    }


    @NonNull
    final HtmlResourceBuilder toBuilder() {
        return new HtmlResourceBuilder(this);
    }

    static class HtmlResourceBuilder {

        @Nullable
        Resource.StaticResource staticResource;

        @Nullable
        String content;

        @Nullable
        String url;

        HtmlResourceBuilder() {
        }

        private HtmlResourceBuilder(@NonNull HtmlResource htmlResource) {
            // content is read back from url and url from htmlSnippet, mirroring the argument order
            // build passes to the constructor.
            staticResource = htmlResource.staticResource == null ? null :
                    new Resource.StaticResource(htmlResource.staticResource);
            content = htmlResource.url;
            url = htmlResource.htmlSnippet;
        }

        @Nullable
        final HtmlResource build() {
            // With none of the three inputs there is nothing to render, so no resource is made.
            if (staticResource == null && content == null && url == null) {
                return null;
            }

            Resource staticResource;
            if (this.staticResource == null) {
                staticResource = null;
            } else {
                Resource.StaticResource resourceBuilder = this.staticResource;
                // A static resource without content or without a type is dropped, and selection
                // falls through to content and then url.
                if (TextUtils.isEmpty(resourceBuilder.content)) {
                    staticResource = null;
                } else if (resourceBuilder.type == null) {
                    staticResource = null;
                } else {
                    staticResource = new Resource(resourceBuilder.content, resourceBuilder.type);
                }
            }

            String result = null;

            if (staticResource != null) {
                // The type's template is a format string whose placeholder receives the resource
                // content.
                result = String.format(staticResource.type.template, staticResource.content);
            }

            // Content is wrapped only when the static resource produced nothing or an empty
            // string; the page places content as the iframe's src.
            if (TextUtils.isEmpty(result) && !TextUtils.isEmpty(content)) {
                result = String.format(Locale.getDefault(),
                        "<!doctype html><html><head><title>Ad Unit</title><style>html,body,.ad-container,.ad-container.ad-frame {background: transparent; }body {margin: 0;padding: 0;}.ad-container {display: block;position: absolute;top: 0;bottom: 0;left: 0;right: 0;overflow: hidden;text-align: center;}.ad-container.ad-frame {display: block;width: 100%%;height: 100%%;}</style></head><body><div class=\"ad-container\"><iframe class=\"ad-frame\"frameBorder=\"0\"src=\"%s\"></iframe></div><script type=\"text/javascript\">!function(a,b){var c=window.srcDoc;\"function\"==typeof define&&define.amd?define([\"exports\"],function(d){b(d,c),a.srcDoc=d}):\"object\"==typeof exports?b(exports,c):(a.srcDoc={},b(a.srcDoc,c))}(this,function(a,b){var c,d,e=!!(\"srcdoc\"in document.createElement(\"iframe\")),f={compliant:function(a,b){b&&a.setAttribute(\"srcdoc\",b)},legacy:function(a,b){var c;a&&a.getAttribute&&(b?a.setAttribute(\"srcdoc\",b):b=a.getAttribute(\"srcdoc\"),b&&(c=\"javascript: window.frameElement.getAttribute('srcdoc');\",a.setAttribute(\"src\",c),a.contentWindow&&(a.contentWindow.location=c)))}},g=a;if(g.set=f.compliant,g.noConflict=function(){return window.srcDoc=b,g},!e)for(g.set=f.legacy,d=document.getElementsByTagName(\"iframe\"),c=d.length;c--;)g.set(d[c])});</script></body></html>",
                        content);
            }

            if (TextUtils.isEmpty(result)) {
                // Any url that isNetworkUrl rejects, such as a markup snippet, becomes the result
                // unchanged, and a null url leaves the result null.
                if (!URLUtil.isNetworkUrl(url)) {
                    result = url;
                } else {
                    result = String.format(Locale.getDefault(),
                            "<!doctype html><html><head><title>Ad Unit</title><style>html,body,.ad-container,.ad-container.ad-frame {background: transparent; }body {margin: 0;padding: 0;}.ad-container {display: block;position: absolute;top: 0;bottom: 0;left: 0;right: 0;overflow: hidden;text-align: center;}.ad-container.ad-frame {display: block;width: 100%%;height: 100%%;}</style></head><body><div class=\"ad-container\"><iframe class=\"ad-frame\"frameBorder=\"0\"src=\"%s\"></iframe></div><script type=\"text/javascript\">!function(a,b){var c=window.srcDoc;\"function\"==typeof define&&define.amd?define([\"exports\"],function(d){b(d,c),a.srcDoc=d}):\"object\"==typeof exports?b(exports,c):(a.srcDoc={},b(a.srcDoc,c))}(this,function(a,b){var c,d,e=!!(\"srcdoc\"in document.createElement(\"iframe\")),f={compliant:function(a,b){b&&a.setAttribute(\"srcdoc\",b)},legacy:function(a,b){var c;a&&a.getAttribute&&(b?a.setAttribute(\"srcdoc\",b):b=a.getAttribute(\"srcdoc\"),b&&(c=\"javascript: window.frameElement.getAttribute('srcdoc');\",a.setAttribute(\"src\",c),a.contentWindow&&(a.contentWindow.location=c)))}},g=a;if(g.set=f.compliant,g.noConflict=function(){return window.srcDoc=b,g},!e)for(g.set=f.legacy,d=document.getElementsByTagName(\"iframe\"),c=d.length;c--;)g.set(d[c])});</script></body></html>",
                            url);
                }
            }


            // Example: a static resource with empty content and no content or url passes the first
            // check, but result stays null, so null is returned.
            return result == null ? null : new HtmlResource(result, staticResource, content, url);
        }

    }
}
