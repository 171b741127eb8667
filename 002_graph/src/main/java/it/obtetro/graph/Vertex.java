/*
 * Vertex with no data; instances differ only by object identity.
 */
package it.obtetro.graph;

public class Vertex {

}
