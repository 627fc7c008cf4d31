/*
 * Empty base type giving master records EsslObject as their common ancestor.
 */
package Essl.Logics.Data.Master;

import beltaBex.EsslObject;

public class MasterData extends EsslObject {

}
