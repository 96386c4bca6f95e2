package com.cylarex.jabraservice.xml;

import android.support.annotation.WorkerThread;

import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Static holder only; the private constructor prevents instances.
 */
public class XmlHelper {

    private XmlHelper() {}

    /**
     * Meant to keep track of an XML path.
     */
    public static class XmlPath {

        // Stack of tags encountered
        private Stack<String> mTags = new Stack<>();

        // Modify the depth with each added or popped tag
        private int depth;

        // The current path is thePath
        private String thePath;

        /**
         * Push another tag entry on the stack.
         * @param tag the string to add to the path
         */
        public void add(String tag) {
            // Depth always equals the stack size. update(true) appends only the newest tag to a
            // cached path, so "/a/b" plus "c" gives "/a/b/c".
            depth++;
            mTags.push(tag);
            update(true);
        }

        /**
         * Pop the stack.
         */
        public void pop() {
            // Popping an empty path is a no-op, so an unmatched end tag cannot drive depth
            // negative.
            if (0 == depth) {
                return;
            }
            depth--;
            mTags.pop();
            // Whenever a tag is popped, the path will be different. Prepare for re evaluation when
            // possible.
            thePath = null;
        }

        /**
         * Test if the stack is empty at this moment (does not evaluate the path).
         * @return a boolean indicating if the stack is empty or not
         */
        private boolean isEmpty() {
             // Reachable from PullParserTraverser because both are nested in XmlHelper.
             return 0 == depth;
        }

        /**
         * Get the entire path from all encountered tags.
         * @return string containing the current path
         */
        public String get() {
            // After a pop the cache is null and is rebuilt in full here. With no tags the path is
            // "".
            if (null == thePath) {
                update(false);
            }
            return thePath;
        }

        /**
         * Compare the number of tags and the current path with desiredPath.
         * @param elements the number of elements to compare
         * @param desiredPath the desired path to compare with
         * @return true if path has elements number of elements and it has desiredPath as path up to elements
         */
        public boolean isCurrentPathEqual(int elements, String desiredPath) {
            // Both the depth and the string must match, e.g. isCurrentPathEqual(2, "/a/b").
            return elements == depth && 0 == this.get().compareTo(desiredPath);
        }

        /**
         * Return a tail with the latest number of elements added.
         * @param elements the number of elements to include at the tail.
         * @return the tail including at most elements number of previous entries. If the current
         *  path has less elements, the entire path is returned.
         */
        public String tail(int elements) {
            // Determine minimum depth to include in result
            int d = this.depth;
            // Clamping to 0 returns the whole path when elements exceeds depth. Zero or negative
            // elements give "". With "/a/b/c", tail(2) is "/b/c".
            int m = Math.max(0, d - elements);

            // Start building result
            StringBuilder sb = new StringBuilder(11 * d); // assume 10 letter tags and separator
            for (int n = m; n < d; n++) {
                String str = mTags.elementAt(n);
                sb.append('/').append(str);
            }
            return sb.toString();
        }

        /**
         * Updates the thePath path with an already existing path, or from scratch.
         * @param tryExisting true if we are to update the existing path with the older and newest tag
         *                    that has not yet been factored into thePath. False to build a fresh
         *                    path.
         */
        private void update(boolean tryExisting) {

            // Start from the place where we want to insert into thePath
            int start = 0; // starting index
            int end = this.depth;
            StringBuilder sb;
            // Appending only the last tag is valid because thePath is either null or covers every
            // tag but the newest. pop nulls it, so a stale path is never extended.
            if (tryExisting && null != thePath) {
                sb = new StringBuilder(thePath);
                start = end - 1;
            } else {
                sb = new StringBuilder(11 * end); // assume 10 letter tags and separator
            }

            // Building path
            for (int n = start; n < end; n++) {
                String str = mTags.elementAt(n);
                sb.append('/').append(str);
            }
            thePath = sb.toString();
        }
    }
    /**
     * Base class for traversing XML events.
     * Extend this class and override its methods to visit events.
     * Maintains an {{@link XmlPath}} - accessible from all event visiting methods - to keep track of
     * each step from the root xml element to the current one.
     * Useful for:
     * <ul>
     *     <li>Verifying that a <b>stream</b> (not tree) of xml elements are in a given sequence of nesting</li>
     *     <li>Log the xml traversal</li>
     *     <li>Extend with post or pre traversal logic</li>
     * </ul>
     *
     */
    public static abstract class PullParserTraverser implements Runnable {

        /**
         * Stays false unless traversal reaches END_DOCUMENT without an exception.
         */
        private boolean isSuccessful;
        private InputStream xmlStream;
        private XmlPullParser parser;
        private XmlHelper.XmlPath path;

        /**
         * The stream is read by run and never closed here.
         */
        public PullParserTraverser(InputStream xmlStream) {
            this.xmlStream = xmlStream;
            this.path = new XmlHelper.XmlPath();
        }

        @WorkerThread
        @Override
        public final void run() {

            // preTraversal and postTraversal always run. Parse and IO errors are only printed,
            // leaving isSuccessful false.
            preTraversal();

            try {
                traverse();
            } catch (IOException | XmlPullParserException e) {
                e.printStackTrace();
            }

            postTraversal();
        }

        @WorkerThread
        private void traverse() throws IOException, XmlPullParserException {

            XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory.newInstance();
            xmlFactoryObject.setNamespaceAware(true);
            parser = xmlFactoryObject.newPullParser();

            // turn off this feature for sanity sake. we do not handle namespaces anyways
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser detect it from the document.
            parser.setInput(xmlStream, null);
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    // The tag is pushed before the visit, so visitors see it as the last path
                    // element.
                    case XmlPullParser.START_TAG:
                        // append tag name to the path
                        path.add(parser.getName());
                        // visit an tag with attributes
                        visitTagElementWithAttributes(parser, path);
                        break;
                    // The visit happens before the pop, so the closing tag is still on the path
                    // during visitTagElementEnd.
                    case XmlPullParser.END_TAG:
                        // visit an xml tag at its end
                        visitTagElementEnd(parser, path);
                        // the tag is read. pop path
                        path.pop();
                        break;
                    case XmlPullParser.TEXT:
                        // visit a tag with content (XML text)
                        visitTagElementWithContent(parser, path);
                        break;
                }
                // next() reports only tag, text and document events, so comments and processing
                // instructions never reach the visitors.
                event = parser.next();
            } // for all xml elements

            // Verify that we are at the same place as we started, that is using the same path
            isSuccessful = path.isEmpty();
        }

        /**
         * Override this method to perform any operations prior to the xml visit traversal starts
         */
        protected void preTraversal() {

        }

        /**
         * This method allows visiting a parser's {@link XmlPullParser#START_TAG} event within
         * a document. The path already includes the tag when this method is called.
         * @param parser
         * @param path
         * @throws IOException
         * @throws XmlPullParserException
         */
        protected void visitTagElementWithAttributes(XmlPullParser parser, XmlPath path)
            throws IOException, XmlPullParserException {

        }

        /**
         * This method allows visiting, a given tag, a parser's {@link XmlPullParser#TEXT} event within
         * a document. I.e. possible block of text within opening and closing tags.
         * @param parser
         * @param path
         * @throws IOException
         * @throws XmlPullParserException
         */
        protected void visitTagElementWithContent(XmlPullParser parser, XmlPath path)
            throws IOException, XmlPullParserException {

        }

        /**
         * This method allows visiting, a given tag, a parser's {@link XmlPullParser#END_TAG} event within
         * a document
         * @param parser
         * @param path
         * @throws IOException
         * @throws XmlPullParserException
         */
        protected void visitTagElementEnd(XmlPullParser parser, XmlPath path)
            throws IOException, XmlPullParserException {

        }

        /**
         * Overrode this method in order to execute any procedure after traversing has completed,
         * regardless of it Failed or Succeeded. To check if this traversal failed or succeeded,
         * call {@link #isSuccessful()}
         */
        protected abstract void postTraversal();

        /**
         * False until run has completed a full, balanced traversal.
         */
        public boolean isSuccessful() {
            return this.isSuccessful;
        }
    }
}
