package it.obtetro.semanticweb.kce.handler;

import com.ontoprise.ontostudio.owl.model.OWLModel;

import it.obtetro.semanticweb.neontoolkit.kcevisualizer.KCEVisualizerPlugIn;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.preferences.CoveragePreferenceConstants;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.preferences.DensityPreferenceConstants;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.preferences.KCVizPreferenceConstants;
import it.obtetro.semanticweb.neontoolkit.kcevisualizer.sorter.KCSorter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.jface.preference.IPreferenceStore;
import org.neontoolkit.core.exception.NeOnCoreException;
import org.semanticweb.owlapi.apibinding.OWLManager;
import org.semanticweb.owlapi.model.ClassExpressionType;
import org.semanticweb.owlapi.model.IRI;
import org.semanticweb.owlapi.model.OWLClass;
import org.semanticweb.owlapi.model.OWLClassExpression;
import org.semanticweb.owlapi.model.OWLObjectProperty;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Extracts the key concepts of an ontology: it scores every class of the model and chooses an
 * ontology summary of n classes, the k best by score plus the classes that best widen the
 * coverage of the subclass-of tree. The weights are read from the plug-in's preference store.
 * <p>
 * The score of a class is the weighted sum of five measures, each divided by its highest value
 * over the ontology's classes:
 * <ul>
 * <li>global density GD: weighted count of direct subclasses, indirect subclasses, object
 * properties having the class as domain and direct individuals;</li>
 * <li>local density LD: GD / max{GD(N) * (1 - R)^d} + LW * GD / max GD, where N runs over the
 * class itself (d = 0) and its sub- and superclasses at distance d &lt;= K; 0 when GD is 0;</li>
 * <li>basic level BL: (ancestors + 1) * (descendants + 1), the number of subclass-of chains the
 * class lies on, highest for classes between the top and the leaves;</li>
 * <li>name simplicity NS: 1 / the number of words of the name (ChemicalElement has two);</li>
 * <li>coverage ratio CR: (the class, its ancestors and descendants) / all classes.</li>
 * </ul>
 * The values can be stored in an XML document and read back from a snapshot file, so that a
 * stored visualization gets the same key concepts, scores and types without recomputation.
 */
public class KeyConceptsHandler {

	public static final String KEY_CONCEPT = "Key concept";
	public static final String VERY_IMPORTANT_CONCEPT = "Very important concept";
	public static final String QUITE_IMPORTANT_CONCEPT = "Quite important concept";
	public static final String NOT_SO_IMPORTANT_CONCEPT = "Not-so-important concept";

	/**
	 * Element names of the stored document; the root sits beside the graph and the layout in a
	 * snapshot file.
	 */
	private static final String ROOT_ELEMENT = "keyConcepts";
	private static final String CONCEPT_ELEMENT = "concept";

	/**
	 * Words of a name: an upper-case run not followed by lower case (an acronym), a capitalised or
	 * lower-case word, or a number.
	 */
	private static final Pattern WORD = Pattern.compile("\\p{Lu}+(?!\\p{Ll})|\\p{Lu}?\\p{Ll}+|\\p{N}+");

	/**
	 * The measures, score and type of one class.
	 */
	private static class Values {
		double globalDensity;
		double localDensity;
		double basicLevel;
		double nameSimplicity;
		double coverageRatio;
		double score;
		String type;
	}

	private OWLModel model;

	/**
	 * Values by class IRI; null until computed from the model or read from a file.
	 */
	private Map<String, Values> values = null;

	/**
	 * Each class with its ancestors and descendants, used to choose the coverage classes; null
	 * when the values were read from a file or flushed.
	 */
	private Map<OWLClass, Set<OWLClass>> coverage = null;

	/**
	 * The classes of the last extraction, in the order they were chosen.
	 */
	private Set<OWLClass> keyConcepts = new LinkedHashSet<OWLClass>();

	public KeyConceptsHandler(OWLModel model) {
		this.model = model;
	}

	/**
	 * Reads the values stored by storeKCValuesInAXMLDocument from a file that holds that document's
	 * root element (a snapshot file holds it inside its zip element). If the file cannot be read,
	 * the values are computed from the model when first needed.
	 */
	public KeyConceptsHandler(OWLModel model, File file) {
		this.model = model;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		try {
			// A document type declaration now makes parsing fail with a SAXException; if the
			// parser lacks this feature, the ParserConfigurationException below leaves the values
			// to be computed.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document doc = factory.newDocumentBuilder().parse(file);
			// The search covers the whole document, so the root may sit inside a snapshot's zip
			// element; only the first root found is read.
			NodeList roots = doc.getElementsByTagName(ROOT_ELEMENT);
			if (roots.getLength() > 0) {
				Map<String, Values> read = new HashMap<String, Values>();
				NodeList concepts = ((Element) roots.item(0)).getElementsByTagName(CONCEPT_ELEMENT);
				for (int i = 0; i < concepts.getLength(); i++) {
					Element concept = (Element) concepts.item(i);
					String iri = concept.getAttribute("iri");
					Values v = new Values();
					// A missing or malformed number throws NumberFormatException, and the handler
					// below discards everything read so far.
					v.globalDensity = Double.parseDouble(concept.getAttribute("globalDensity"));
					v.localDensity = Double.parseDouble(concept.getAttribute("localDensity"));
					v.basicLevel = Double.parseDouble(concept.getAttribute("basicLevel"));
					v.nameSimplicity = Double.parseDouble(concept.getAttribute("nameSimplicity"));
					v.coverageRatio = Double.parseDouble(concept.getAttribute("coverageRatio"));
					v.score = Double.parseDouble(concept.getAttribute("score"));
					v.type = concept.getAttribute("type");
					read.put(iri, v);
					// Key concepts come back in document order, which is the order they were
					// chosen, since storing writes them first.
					if (KEY_CONCEPT.equals(v.type))
						keyConcepts.add(OWLManager.getOWLDataFactory().getOWLClass(IRI.create(iri)));
				}
				// Assigned only after every element parsed, so any failure leaves values null and
				// they are computed from the model when first needed.
				values = read;
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			// Drops key concepts added before the bad element; values is still null at this point.
			keyConcepts.clear();
			e.printStackTrace();
		}
	}

	public OWLModel getModel() {
		return model;
	}

	/**
	 * Drops every computed value and the key concepts, so the next call recomputes them from the
	 * model with the current preferences.
	 */
	public void flush() {
		values = null;
		coverage = null;
		keyConcepts.clear();
	}

	/**
	 * Chooses an ontology summary of n classes: the k best by score, then, one at a time, the class
	 * with the best overall score OS = weightContribution * contribution / max-contribution +
	 * weightScore * score, where the contribution of a class is the number of classes covered
	 * (the class, its ancestors and descendants) by it and by no class already chosen. n is cut to
	 * 0..number of classes and k to 0..n. When the ontology has more classes than
	 * optimalCoverageMaxClasses, the contributions are counted once against the k best instead of
	 * after each choice.
	 */
	public void extract(int n, int k) {
		// After a read from file coverage is null, so this recomputes from the model and replaces
		// the read values under the current preferences.
		if (values == null || coverage == null)
			compute();
		IPreferenceStore store = KCEVisualizerPlugIn.getDefault().getPreferenceStore();
		double weightContribution = store.getDouble(CoveragePreferenceConstants.WEIGHT_CONTRIBUTION);
		double weightScore = store.getDouble(CoveragePreferenceConstants.WEIGHT_SCORE);

		// by score, best first; equal scores in the order of the IRIs
		List<OWLClass> ranked = new KCSorter(this).sort(coverage.keySet());
		// Negative n gives 0 and n beyond the class count gives all classes; e.g. n = 10, k = 15
		// with 8 classes gives size 8 and best 8.
		int size = Math.max(0, Math.min(n, ranked.size()));
		int best = Math.max(0, Math.min(k, size));

		keyConcepts.clear();
		keyConcepts.addAll(ranked.subList(0, best));
		Set<OWLClass> covered = new HashSet<OWLClass>();
		for (OWLClass c : keyConcepts)
			covered.addAll(coverage.get(c));
		List<OWLClass> candidates = new ArrayList<OWLClass>(ranked.subList(best, ranked.size()));

		// Step by step, each pass adds one class and recounts contributions against all chosen
		// classes; otherwise a single pass fills the summary.
		boolean stepByStep = ranked.size() <= store.getInt(KCVizPreferenceConstants.OPTIMAL_COVERAGE_MAX_CLASSES);
		// Candidates hold every ranked class past the k best, so they never run out before size is
		// reached.
		while (keyConcepts.size() < size) {
			final Map<OWLClass, Double> overall = overallScores(candidates, covered, weightContribution, weightScore);
			if (stepByStep) {
				// ties go to the class ranked first by score
				OWLClass chosen = null;
				for (OWLClass c : candidates) {
					// Strict comparison keeps the earlier candidate on a tie, and candidates are
					// in score order.
					if (chosen == null || overall.get(c) > overall.get(chosen))
						chosen = c;
				}
				keyConcepts.add(chosen);
				covered.addAll(coverage.get(chosen));
				candidates.remove(chosen);
			} else {
				List<OWLClass> byOverall = new ArrayList<OWLClass>(candidates);
				Collections.sort(byOverall, new Comparator<OWLClass>() {
					public int compare(OWLClass c1, OWLClass c2) {
						// Descending by overall score; the sort is stable, so ties keep the score
						// order.
						return Double.compare(overall.get(c2), overall.get(c1));
					}
				});
				// Takes exactly the missing count, so the while loop ends after this pass.
				keyConcepts.addAll(byOverall.subList(0, size - keyConcepts.size()));
			}
		}
		// Types are reassigned so the new picks become Key concept and earlier picks lose that
		// type.
		assignTypes();
	}

	/**
	 * The classes of the last extraction.
	 */
	public Set<OWLClass> getKeyConcepts() {
		// A copy, so callers cannot change the chosen classes or their order.
		return new LinkedHashSet<OWLClass>(keyConcepts);
	}

	/**
	 * The score of the class; 0 for a class that is not in the model.
	 */
	public double getScore(OWLClass aClass) {
		// values() computes everything from the model if nothing has been read or computed yet.
		Values v = values().get(aClass.toStringID());
		return v == null ? 0.0d : v.score;
	}

	/**
	 * "Key concept" for the extracted classes; the others are "Very important concept" when their
	 * score is at least 2/3 of the best score, "Quite important concept" when at least 1/3 of it,
	 * and "Not-so-important concept" otherwise, as is any class not in the model.
	 */
	public String getType(OWLClass aClass) {
		Values v = values().get(aClass.toStringID());
		return v == null ? NOT_SO_IMPORTANT_CONCEPT : v.type;
	}

	/**
	 * The type, score and measures of the class, one per line.
	 */
	public String getDescription(String iri) {
		Values v = values().get(iri);
		if (v == null)
			return NOT_SO_IMPORTANT_CONCEPT + "\nScore: " + format(0.0d);
		return v.type + "\nScore: " + format(v.score) + "\nGlobal density: " + format(v.globalDensity)
				+ "\nLocal density: " + format(v.localDensity) + "\nBasic level: " + format(v.basicLevel)
				+ "\nName simplicity: " + format(v.nameSimplicity) + "\nCoverage ratio: " + format(v.coverageRatio);
	}

	/**
	 * A document whose root keyConcepts element holds one concept element per class with its
	 * measures, score and type; the key concepts come first, in the order they were chosen.
	 */
	public Document storeKCValuesInAXMLDocument() {
		Document doc = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		try {
			doc = factory.newDocumentBuilder().newDocument();
			Element root = doc.createElement(ROOT_ELEMENT);
			doc.appendChild(root);

			Map<String, Values> all = values();
			List<String> iris = new ArrayList<String>();
			for (OWLClass c : keyConcepts)
				iris.add(c.toStringID());
			// The other classes are sorted by IRI, so the same values always give the same
			// document.
			List<String> others = new ArrayList<String>(all.keySet());
			others.removeAll(iris);
			Collections.sort(others);
			iris.addAll(others);

			for (String iri : iris) {
				Values v = all.get(iri);
				Element concept = doc.createElement(CONCEPT_ELEMENT);
				root.appendChild(concept);
				concept.setAttribute("iri", iri);
				concept.setAttribute("type", v.type);
				concept.setAttribute("score", Double.toString(v.score));
				concept.setAttribute("globalDensity", Double.toString(v.globalDensity));
				concept.setAttribute("localDensity", Double.toString(v.localDensity));
				concept.setAttribute("basicLevel", Double.toString(v.basicLevel));
				concept.setAttribute("nameSimplicity", Double.toString(v.nameSimplicity));
				concept.setAttribute("coverageRatio", Double.toString(v.coverageRatio));
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		// Null when no document builder can be created.
		return doc;
	}

	private Map<String, Values> values() {
		if (values == null)
			compute();
		return values;
	}

	/**
	 * Computes the measures and scores of every class of the model (owl:Thing and owl:Nothing
	 * left out) with the current preferences. On a model error no class gets values.
	 */
	private void compute() {
		// Both maps are emptied rather than nulled on a model error, so later calls do not retry
		// until flush.
		values = new HashMap<String, Values>();
		coverage = new HashMap<OWLClass, Set<OWLClass>>();
		IPreferenceStore store = KCEVisualizerPlugIn.getDefault().getPreferenceStore();
		try {
			Set<OWLClass> classes = new HashSet<OWLClass>(model.getAllClasses());
			classes.remove(model.getOWLDataFactory().getOWLThing());
			classes.remove(model.getOWLDataFactory().getOWLNothing());

			Map<OWLClass, Set<OWLClass>> subs = new HashMap<OWLClass, Set<OWLClass>>();
			Map<OWLClass, Set<OWLClass>> supers = new HashMap<OWLClass, Set<OWLClass>>();
			for (OWLClass c : classes) {
				Set<OWLClass> sub = new HashSet<OWLClass>(model.getSubClasses(c.toStringID()));
				// Keeps only classes in the scored set, which drops owl:Thing and owl:Nothing;
				// removing c avoids a self-loop.
				sub.retainAll(classes);
				sub.remove(c);
				subs.put(c, sub);
				Set<OWLClass> sup = new HashSet<OWLClass>(model.getSuperClassesInClassHierarchy(c.toStringID()));
				sup.retainAll(classes);
				sup.remove(c);
				supers.put(c, sup);
			}

			Map<OWLClass, Integer> domainOf = new HashMap<OWLClass, Integer>();
			for (OWLObjectProperty property : model.getAllObjectProperties(true)) {
				Set<OWLClassExpression> domains = new HashSet<OWLClassExpression>(property.getDomains(model.getOntology()));
				// Domains declared in imported ontologies count too; the set counts a domain
				// declared in several ontologies once.
				for (OWLModel imported : model.getAllImportedOntologies())
					domains.addAll(property.getDomains(imported.getOntology()));
				for (OWLClassExpression domain : domains) {
					// Only named classes get a count; complex domain expressions are ignored.
					if (domain.getClassExpressionType() == ClassExpressionType.OWL_CLASS) {
						OWLClass d = domain.asOWLClass();
						Integer count = domainOf.get(d);
						domainOf.put(d, count == null ? 1 : count + 1);
					}
				}
			}

			double wDirect = store.getDouble(DensityPreferenceConstants.WEIGHT_DIRECT_SUBCLASSES);
			double wIndirect = store.getDouble(DensityPreferenceConstants.WEIGHT_INDIRECT_SUBCLASSES);
			double wProperty = store.getDouble(DensityPreferenceConstants.WEIGHT_PROPERTY);
			double wInstance = store.getDouble(DensityPreferenceConstants.WEIGHT_INSTANCE);

			Map<OWLClass, Double> gd = new HashMap<OWLClass, Double>();
			for (OWLClass c : classes) {
				Set<OWLClass> descendants = closure(c, subs);
				Set<OWLClass> ancestors = closure(c, supers);
				Set<OWLClass> covers = new HashSet<OWLClass>(descendants);
				covers.addAll(ancestors);
				covers.add(c);
				coverage.put(c, covers);

				Integer properties = domainOf.get(c);
				Values v = new Values();
				// Indirect subclasses are descendants minus direct ones; e.g. weights 1 and 0.5, 2
				// direct and 5 descendants give 2 + 0.5 * 3 = 3.5.
				v.globalDensity = wDirect * subs.get(c).size()
						+ wIndirect * (descendants.size() - subs.get(c).size())
						+ wProperty * (properties == null ? 0 : properties)
						+ wInstance * model.getIndividuals(c.toStringID()).size();
				// E.g. 2 ancestors and 3 descendants give 3 * 4 = 12 chains.
				v.basicLevel = (ancestors.size() + 1.0d) * (descendants.size() + 1.0d);
				v.nameSimplicity = 1.0d / words(c.toStringID());
				// classes is not empty inside this loop, so the ratio lies in (0, 1].
				v.coverageRatio = (double) covers.size() / classes.size();
				values.put(c.toStringID(), v);
				gd.put(c, v.globalDensity);
			}

			int range = store.getInt(DensityPreferenceConstants.RANGE);
			double ratio = store.getDouble(DensityPreferenceConstants.RATIO);
			double localWeight = store.getDouble(DensityPreferenceConstants.WEIGHT_GLOBAL_DENSITY_LOCALLY);
			double maxGlobal = max(gd.values());
			for (OWLClass c : classes) {
				double own = gd.get(c);
				// A class with GD 0 keeps LD 0; for the others maxGlobal >= own > 0, so neither
				// division is by zero.
				if (own > 0) {
					// Including own covers d = 0, so own / nearest <= 1; e.g. own 4, a subclass
					// with GD 10 at d = 1, ratio 0.5 give 10 * 0.5 = 5 and 4 / 5 = 0.8.
					double nearest = Math.max(own, Math.max(nearestDensity(c, subs, gd, range, ratio),
							nearestDensity(c, supers, gd, range, ratio)));
					values.get(c.toStringID()).localDensity = own / nearest + localWeight * own / maxGlobal;
				}
			}

			double wGlobal = store.getDouble(KCVizPreferenceConstants.WEIGHT_GLOBAL_DENSITY);
			double wLocal = store.getDouble(KCVizPreferenceConstants.WEIGHT_LOCAL_DENSITY);
			double wBasic = store.getDouble(KCVizPreferenceConstants.WEIGHT_BASIC_LEVEL);
			double wName = store.getDouble(KCVizPreferenceConstants.WEIGHT_NAME_SIMPLICITY);
			double wCoverage = store.getDouble(KCVizPreferenceConstants.WEIGHT_COVERAGE);
			// Maxima start at 0; normalise gives 0 for a measure whose maximum is 0.
			double maxLocal = 0, maxBasic = 0, maxName = 0, maxCoverage = 0;
			for (Values v : values.values()) {
				maxLocal = Math.max(maxLocal, v.localDensity);
				maxBasic = Math.max(maxBasic, v.basicLevel);
				maxName = Math.max(maxName, v.nameSimplicity);
				maxCoverage = Math.max(maxCoverage, v.coverageRatio);
			}
			for (Values v : values.values()) {
				v.score = wGlobal * normalise(v.globalDensity, maxGlobal) + wLocal * normalise(v.localDensity, maxLocal)
						+ wBasic * normalise(v.basicLevel, maxBasic) + wName * normalise(v.nameSimplicity, maxName)
						+ wCoverage * normalise(v.coverageRatio, maxCoverage);
			}
		} catch (NeOnCoreException e) {
			// Clears values already put, so no class is left with partial measures.
			values.clear();
			coverage.clear();
			e.printStackTrace();
		}
		assignTypes();
	}

	/**
	 * The classes reachable from start through the relation, start excluded.
	 */
	private Set<OWLClass> closure(OWLClass start, Map<OWLClass, Set<OWLClass>> relation) {
		Set<OWLClass> result = new HashSet<OWLClass>();
		// Iterative depth-first walk; result.add stops at classes already seen, so cycles end, and
		// start is never added even when a cycle returns to it.
		List<OWLClass> toVisit = new ArrayList<OWLClass>(relation.get(start));
		while (!toVisit.isEmpty()) {
			OWLClass current = toVisit.remove(toVisit.size() - 1);
			if (!current.equals(start) && result.add(current))
				toVisit.addAll(relation.get(current));
		}
		return result;
	}

	/**
	 * The highest GD(N) * (1 - ratio)^d over the classes N reachable from start through the
	 * relation in d &lt;= range steps.
	 */
	private double nearestDensity(OWLClass start, Map<OWLClass, Set<OWLClass>> relation, Map<OWLClass, Double> gd,
			int range, double ratio) {
		double result = 0;
		Set<OWLClass> seen = new HashSet<OWLClass>();
		// start is marked seen, so it never counts at any distance.
		seen.add(start);
		Set<OWLClass> level = new HashSet<OWLClass>(seen);
		// Breadth-first, so each class is counted at its shortest distance; a range below 1 gives
		// 0.
		for (int d = 1; d <= range && !level.isEmpty(); d++) {
			Set<OWLClass> next = new HashSet<OWLClass>();
			for (OWLClass c : level) {
				for (OWLClass n : relation.get(c)) {
					if (seen.add(n)) {
						next.add(n);
						result = Math.max(result, gd.get(n) * Math.pow(1 - ratio, d));
					}
				}
			}
			level = next;
		}
		return result;
	}

	private Map<OWLClass, Double> overallScores(List<OWLClass> candidates, Set<OWLClass> covered,
			double weightContribution, double weightScore) {
		Map<OWLClass, Integer> contributions = new HashMap<OWLClass, Integer>();
		int maxContribution = 0;
		for (OWLClass c : candidates) {
			Set<OWLClass> onlyByIt = new HashSet<OWLClass>(coverage.get(c));
			// E.g. a class covering {A, B, C, D} with B already covered contributes 3.
			onlyByIt.removeAll(covered);
			contributions.put(c, onlyByIt.size());
			maxContribution = Math.max(maxContribution, onlyByIt.size());
		}
		Map<OWLClass, Double> result = new HashMap<OWLClass, Double>();
		for (OWLClass c : candidates) {
			// The contribution is normalised but the score is used as stored.
			result.put(c, weightContribution * normalise(contributions.get(c), maxContribution)
					+ weightScore * getScore(c));
		}
		return result;
	}

	private void assignTypes() {
		// best starts at 0, so when every score is 0 all other classes are Very important; e.g.
		// best 0.9 makes Very at >= 0.6 and Quite at >= 0.3.
		double best = 0;
		for (Values v : values.values())
			best = Math.max(best, v.score);
		Set<String> keys = new HashSet<String>();
		for (OWLClass c : keyConcepts)
			keys.add(c.toStringID());
		for (Map.Entry<String, Values> entry : values.entrySet()) {
			Values v = entry.getValue();
			if (keys.contains(entry.getKey()))
				v.type = KEY_CONCEPT;
			else if (v.score >= best * 2 / 3)
				v.type = VERY_IMPORTANT_CONCEPT;
			else if (v.score >= best / 3)
				v.type = QUITE_IMPORTANT_CONCEPT;
			else
				v.type = NOT_SO_IMPORTANT_CONCEPT;
		}
	}

	/**
	 * The number of words in the local name of the IRI (after its last '#' or '/'), at least 1.
	 */
	private int words(String iri) {
		// With neither '#' nor '/' both indices are -1 and the whole IRI is the name.
		String name = iri.substring(Math.max(iri.lastIndexOf('#'), iri.lastIndexOf('/')) + 1);
		// E.g. DNASequence gives DNA and Sequence, two words; has_part2 gives has, part and 2.
		Matcher m = WORD.matcher(name);
		int count = 0;
		while (m.find())
			count++;
		// At least 1, so name simplicity never divides by zero; a name with no letters or digits
		// counts as one word.
		return Math.max(count, 1);
	}

	private static double max(Iterable<Double> numbers) {
		// Starts at 0, so an empty input or only negative numbers give 0.
		double result = 0;
		for (double d : numbers)
			result = Math.max(result, d);
		return result;
	}

	private static double normalise(double value, double max) {
		return max > 0 ? value / max : 0.0d;
	}

	private static String format(double d) {
		// Locale.ROOT keeps '.' as the decimal separator whatever the default locale.
		return String.format(Locale.ROOT, "%.3f", d);
	}
}
