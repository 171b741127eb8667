/*
 * Keeps on-disk snapshots of key-concept views, so a graph, its key-concept values and its layout
 * can be rebuilt later, and tracks them in an XML index. A static map from project id to ontology
 * URI to snapshot file is shared by every instance. The get methods look files up in that map, or
 * take a file directly, and rebuild an AdvancedDAG, a KeyConceptsHandler or a lazy layout from it.
 * addGraphAndHandlerToIndex writes a new snapshot and swaps it into the map, and the remove
 * methods drop entries and delete their files. loadIndex fills the map from the index file that
 * storeIndex writes, then deletes every prefixed file the index does not reference.
 */
package it.obtetro.semanticweb.neontoolkit.kcevisualizer.snapshot;

import com.ontoprise.ontostudio.owl.model.OWLModel;

import it.obtetro.semanticweb.kce.handler.KeyConceptsHandler;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.exception.KCVizException;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.graph.DAGLayoutStrategy;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.graph.LazyDAGLayoutStrategy;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.sorter.Sorter;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;
import javax.xml.xpath.XPathFactoryConfigurationException;
import javax.xml.xpath.XPathVariableResolver;

import net.sourceforge.solralio.AdvancedDAG;
import net.sourceforge.solralio.Node;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.neontoolkit.core.exception.NeOnCoreException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * It's an useful class to save/load snapshot in the plugin-persistence
 */
public class SnapshotHandler {

    /**
     * Folder holding both the index file and every snapshot. It is set once, from the Eclipse
     * platform's instance location.
     */
    private File path; // the place of the locally-stored kce-snaps
    /**
     * Static, so every SnapshotHandler reads and changes the same index. The outer key is the
     * project id, the inner key is the ontology URI, and the value is the snapshot file.
     */
    private static Map<String, Map<String, File>> map = new HashMap<String, Map<String, File>>(); // map of names of files used to retrieve the kce-snap (..and other useful data-structures)
    /**
     * Besides naming files, this prefix drives the sweep in loadIndex: any file in the folder
     * whose name starts with it and is not referenced by the index gets deleted.
     */
    private final String prefix = ".kcviz";                 // prefix of every kcviz-file
    private final String indexFileName = prefix + "-index.xml"; // name of the index file

    public SnapshotHandler() {
        path = Platform.getLocation().toFile();
    }

    /**
     * Returns null when the project or ontology has no entry, when the file has vanished from
     * disk, or when retrieveGraph fails with SAXException or IOException; otherwise returns a
     * fresh graph filled from the snapshot.
     */
    public AdvancedDAG getAdvancedDAG(KeyConceptsHandler handler, OWLModel model, String pId, String oId) {
        AdvancedDAG result = null;

        Map<String,File> curOnto = map.get(pId);
        if (curOnto != null) {
            File curFile = curOnto.get(oId);
            if (curFile != null && curFile.exists()) {
                result = new AdvancedDAG();
                try {
                    result.retrieveGraph(curFile, oId, pId, model, handler);
                } catch (SAXException e) {
                    // A failed read discards the partly filled graph rather than returning it.
                    result = null;
                } catch (IOException e) {
                    result = null;
                }
            }
        }

        return result;
    }

    /**
     * Same as the lookup above, but reads the given file directly without consulting the index.
     */
    public AdvancedDAG getAdvancedDAG(KeyConceptsHandler handler, OWLModel model, String pId, String oId, File file) {
        AdvancedDAG result = null;

        if (file != null && file.exists()) {
            result = new AdvancedDAG();
            try {
                result.retrieveGraph(file, oId, pId, model, handler);
            } catch (SAXException e) {
                result = null;
            } catch (IOException e) {
                result = null;
            }
        }

        return result;
    }

    /**
     * Builds the handler from the indexed snapshot file, or returns null if there is no entry or
     * the file is gone.
     */
    public KeyConceptsHandler getKeyConceptsHandler(OWLModel model, String pId, String oId) {
        KeyConceptsHandler result = null;

        Map<String,File> curOnto = map.get(pId);
        if (curOnto != null) {
            File curFile = curOnto.get(oId);
            if (curFile != null && curFile.exists()) {
                result = new KeyConceptsHandler(model, curFile);
            }
        }

        return result;
    }

    public KeyConceptsHandler getKeyConceptsHandler(OWLModel model, File file) {
        KeyConceptsHandler result = null;
        if (file != null && file.exists())
            result = new KeyConceptsHandler(model, file);
        return result;
    }

    /**
     * The layout is built lazily from the snapshot file, so the file must still exist when the
     * layout is used, not only when this is called.
     */
    public DAGLayoutStrategy getLayout(AdvancedDAG graph, Sorter<Node> sorter, String pId, String oId) {
        LazyDAGLayoutStrategy result = null;

        Map<String,File> curOnto = map.get(pId);
        if (curOnto != null) {
            File curFile = curOnto.get(oId);
            if (curFile != null && curFile.exists()) {
                result = new LazyDAGLayoutStrategy(curFile, graph, sorter);
            }
        }

        return result;
    }

    public DAGLayoutStrategy getLayout(AdvancedDAG graph, Sorter<Node> sorter, File file) {
        LazyDAGLayoutStrategy result = null;

        if (file != null && file.exists()) {
            result = new LazyDAGLayoutStrategy(file, graph, sorter);
        }

        return result;
    }

    /**
     * Project id and ontology URI come from the handler's model and become the index keys.
     * Failures from any step are shown to the user and not rethrown.
     */
    public void addGraphAndHandlerToIndex(AdvancedDAG graph, KeyConceptsHandler handler, DAGLayoutStrategy layout) {
        try {
            String pId = handler.getModel().getProjectId();
            String oId = handler.getModel().getOntologyURI();

            // Snapshot names take a number no other file of the folder has, e.g.
            // ".kcviz-snap_1234567890123.kcv", so no two stores share one file.
            File file = File.createTempFile(prefix + "-snap_", ".kcv", path);

            // Storing happens before the map is touched, so if storeSnapshot throws, the previous
            // entry and its file stay untouched.
            storeSnapshot(file, graph, handler, layout);

            Map<String,File> onto = map.get(pId);
            if (onto == null) {
                onto = new HashMap<String,File>();
                map.put(pId, onto);
            }
            // The old snapshot is deleted only after the new one is fully written. For a first
            // store, old is null and nothing is deleted.
            File old = onto.get(oId);
            if (old != null && old.exists())
                old.delete();
            onto.put(oId, file);

        } catch (NeOnCoreException | KCVizException | IOException e) {
            // A null parent shell is passed, so the error dialog has no owning window.
            MessageDialog.openError(null, "KC-Viz error", e.getMessage());
        }
    }

    /**
     * Removes one entry and deletes its file. The project's inner map stays in place even when it
     * becomes empty, so storeIndex would still write that project with no ontology children.
     */
    public void removeGraphAndHandlerFromIndex(String pId, String oId) {
        Map<String,File> curOnto = map.get(pId);
        if (curOnto != null) {
            File curFile = curOnto.get(oId);
            curOnto.remove(oId);
            if (curFile != null && curFile.exists())
                curFile.delete();
        }
    }

    /**
     * Deletes every indexed snapshot file and empties the map. The index file itself is left on
     * disk.
     */
    public void removeEntireIndex() {
        for (Map<String, File> curOnto : map.values())
            for (File curFile : curOnto.values())
                curFile.delete();
        map.clear();
    }

    public void loadIndex() {
        // The index path is built from the folder plus the fixed name, matching what storeIndex
        // writes.
        File indexFile = new File(path.getAbsolutePath() + File.separator + indexFileName);
        if (indexFile.exists()) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            try {
                // This parser feature makes documents containing a DOCTYPE declaration fail to
                // parse with SAXException.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // parser without this feature: keep its defaults
            }

            try {
                DocumentBuilder builder = factory.newDocumentBuilder();
                Document doc = builder.parse(indexFile);

                // Requests the XPath implementation for the DOM object model by its standard URI;
                // if none is available, XPathFactoryConfigurationException is thrown.
                XPathFactory xpathFactory = XPathFactory.newInstance("http://java.sun.com/jaxp/xpath/dom");
                XPath xpath = xpathFactory.newXPath();

                // "//project" matches project elements at any depth, not only children of the
                // root.
                XPathExpression allProjects = xpath.compile("//project");
                NodeList matchedProjects = (NodeList) allProjects.evaluate(doc, XPathConstants.NODESET);
                for (int i = 0, sizeProj = matchedProjects.getLength(); i < sizeProj; i++) {
                    final String projId = ((Element) matchedProjects.item(i)).getAttribute("id");

                    if (projId != null) {
                        boolean exists = false;
                        // A project is kept only if a workspace project with exactly that name
                        // exists. The comparison is case-sensitive.
                        for (IProject prj : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
                            if (projId.equals(prj.getName())) {
                                exists = true;
                                break;
                            }
                        }

                        // For a project missing from the workspace, ontoMap stays null, and the
                        // loop below deletes that project's snapshot files instead of indexing
                        // them.
                        Map<String, File> ontoMap = null;
                        if (exists) {
                            ontoMap = new HashMap<String, File>();
                            map.put(projId, ontoMap);
                        }

                        // the project id is bound as a variable, not spliced into the expression
                        xpath.setXPathVariableResolver(new XPathVariableResolver() {
                            // The resolver returns projId for whatever variable is asked for. It
                            // is set before compiling so the compiled expression uses this
                            // project's id as $projId.
                            public Object resolveVariable(QName variableName) {
                                return projId;
                            }
                        });
                        // If several project elements share an id, the ontologies under all of
                        // them are collected for that id.
                        XPathExpression allOntologies = xpath.compile("//project[@id = $projId]//ontology");
                        NodeList matchedOntologies = (NodeList) allOntologies.evaluate(doc, XPathConstants.NODESET);
                        for (int j = 0, sizeOnto = matchedOntologies.getLength(); j < sizeOnto; j++) {
                            Element ontoElement = (Element) matchedOntologies.item(j);
                            String ontoId = ontoElement.getAttribute("id");

                            if (ontoId != null) {
                                String src = ontoElement.getAttribute("src");

                                if (src != null) {
                                    // src holds only a file name, as written by storeIndex, so it
                                    // is resolved against the snapshot folder.
                                    File currentFile = new File(path.getAbsolutePath() + File.separator + src);

                                    // For a live project, only files still on disk are indexed. If
                                    // two ontology elements share an id, the later one overwrites
                                    // the earlier one in ontoMap.
                                    if (!exists)
                                        currentFile.delete();
                                    else if (currentFile.exists() && !currentFile.equals(path))
                                        ontoMap.put(ontoId, currentFile);
                                }
                            }
                        }
                    }
                }
            } catch (ParserConfigurationException e) {

            } catch (SAXException e) {

            } catch (IOException e) {

            } catch (XPathFactoryConfigurationException e) {

            } catch (XPathExpressionException e) {

            }
        }

        // The set of files to keep is every snapshot the map now references plus the index file
        // itself.
        Set<File> allIndexFiles = new HashSet<File>();
        for (Map<String, File> curMap : map.values())
            allIndexFiles.addAll(curMap.values());
        allIndexFiles.add(indexFile);
        // Only names starting with the prefix are considered, so other files in the folder are
        // never touched by the sweep.
        File[] allFiles = path.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.startsWith(prefix);
            }

        });
        // For example, a snapshot file whose ontology entry was never written to the index is not
        // in the set and is deleted here.
        for (File currentFile : allFiles) {
            if (!allIndexFiles.contains(currentFile))
                currentFile.delete();
        }
    }

    public void storeIndex() {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);

        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.newDocument();
            Element index = doc.createElement("index");
            doc.appendChild(index);

            for (String projectId : map.keySet()) {
                Element project = doc.createElement("project");
                index.appendChild(project);
                project.setAttribute("id", projectId);

                for (String ontologyId : map.get(projectId).keySet()) {
                    Element ontology = doc.createElement("ontology");
                    project.appendChild(ontology);
                    ontology.setAttribute("id", ontologyId);
                    ontology.setAttribute("src", map.get(projectId).get(ontologyId).getName());
                }
            }

            // A default Transformer copies the DOM unchanged into the index file.
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.METHOD, "xml");
            Source source = new DOMSource(doc);
            Result result = new StreamResult(new File(path.getAbsolutePath() + File.separator + indexFileName));

            t.transform(source, result);
        } catch (ParserConfigurationException e) {
        } catch (TransformerFactoryConfigurationError e) {
        } catch (TransformerException e) {
        }
    }

    /**
     * It stores an xml kcv file, i.e. a snapshot, with the graph, the key-concept values and the map layout.
     *
     * @param file
     *            the file where to store the snapshot
     */
    public void storeSnapshot(File file, AdvancedDAG graph, KeyConceptsHandler handler, DAGLayoutStrategy layout) throws KCVizException {
        // One message is shared by every failure path, and each path wraps the cause.
        String error = "A problem occurred: no file has been stored.";
        // Each of the three parts produces its own Document. Only their root elements are copied
        // into the combined file.
        Document graphDoc = graph.storeGraphInAnXMLDocument();
        Document kcDoc = handler.storeKCValuesInAXMLDocument();
        Document layoutDoc = layout.storeLayoutInAnXMLDocument();

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);

        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document doc = builder.newDocument();
            Element zip = doc.createElement("zip");
            doc.appendChild(zip);
            // adoptNode moves each root element into the new document. DOM rejects appending a
            // node owned by a different document, so this step is needed before appendChild.
            zip.appendChild(doc.adoptNode(graphDoc.getDocumentElement()));
            zip.appendChild(doc.adoptNode(kcDoc.getDocumentElement()));
            zip.appendChild(doc.adoptNode(layoutDoc.getDocumentElement()));

            Transformer tFormer = TransformerFactory.newInstance().newTransformer();
            tFormer.setOutputProperty(OutputKeys.METHOD, "xml");
            // The source is the zip element, so the file's root is zip with three children in this
            // order: graph, key-concept values, layout.
            Source zipSource = new DOMSource(zip);
            Result zipResult = new StreamResult(file);

            // Writes to the given file, replacing any content it had, such as the empty file made
            // by createTempFile.
            tFormer.transform(zipSource, zipResult);

        } catch (TransformerConfigurationException e) {
            // Wrapping in KCVizException lets addGraphAndHandlerToIndex catch it and show the
            // message in its error dialog.
            throw new KCVizException(error, e);
        } catch (TransformerFactoryConfigurationError e) {
            throw new KCVizException(error, e);
        } catch (TransformerException e) {
            throw new KCVizException(error, e);
        } catch (ParserConfigurationException e) {
            throw new KCVizException(error, e);
        }
    }
}
