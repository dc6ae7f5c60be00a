package org.model.entity;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

/**
 * Giveaways grouped by name, with one bucket per name, plus a flat list of all giveaways in
 * insertion order. put, remove and removeGiveaway keep both in step; direct edits to a bucket or
 * to getList() do not.
 */
@SuppressWarnings("serial")
public class MyMap<T, Q> extends TreeMap<String, LinkedList<Giveaway>> {
    /**
     * list of all giveaways in the map
     */
    private LinkedList<Giveaway> list = new LinkedList<Giveaway>();

    /**
     * Adds the giveaway to its name's bucket, creating the bucket on first use, and to the flat
     * list. Duplicates are not checked, so putting the same giveaway twice stores it twice in
     * both.
     */
    public void put(String key, Giveaway giveaway) {
        LinkedList<Giveaway> current = get(key);

        if (current == null) {
            current = new LinkedList<Giveaway>();
            super.put(key, current);
        }

        current.add(giveaway);

        list.add(giveaway);
    }

    /**
     * Matches by Giveaway.equals, that is by url, across every bucket.
     */
    public boolean containsValue(Giveaway giveaway) {
        Iterator<Map.Entry<String, LinkedList<Giveaway>>> it = entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, LinkedList<Giveaway>> e = it.next();
            LinkedList<Giveaway> list = e.getValue();
            if (list.contains(giveaway)) {
                return true;
            }
        }
        return false;
    }

    public LinkedList<Giveaway> getListFilteredByTime(int time, int contr) {
        // Works on a copy so removals leave the flat list intact. The kept giveaways are then
        // sorted by their natural order.
        LinkedList<Giveaway> aux = (LinkedList<Giveaway>) list.clone();

        Iterator<Giveaway> it = aux.iterator();
        while (it.hasNext()) {
            Giveaway giveaway = it.next();
            //se quitan los que superan el tiempo o el nivel de contribuidor
            if (giveaway.getTimeLeft() > time || giveaway.getContributor() > contr) {
                it.remove();
            }
        }
        Collections.sort(aux);
        return aux;
    }

    /**
     * The result is keyed by name and holds each giveaway of the flat list that passes irA from
     * state 0.
     */
    public MyMap<String, Giveaway> filter(Filter filter) {
        MyMap<String, Giveaway> filtered = new MyMap<String, Giveaway>();
        for (Giveaway giveaway : list) {

            if (irA(0, filter, giveaway)) {
                filtered.put(giveaway.getName(), giveaway);
            }

        }

        return filtered;
    }

    public LinkedList<Giveaway> getList() {
        return list;
    }

    @Override
    public String toString() {
        String out = "";

        for (Map.Entry<String, LinkedList<Giveaway>> e : this.entrySet()) {
            LinkedList<Giveaway> listAux = e.getValue();
            out += listAux;
        }
        return out;

    }

    /**
     * Runs the filter as a chain of states from 0 to 16, where each state either rejects or moves
     * on to a later state. A filter value of 0 or null skips the state that applies it. Only
     * states 15 and 16 can accept.
     */
    private static boolean irA(int state, Filter filter, Giveaway giveaway) {

        // Prints a trace line each time the minimum value check is reached.
        if (state == 16) {
            System.out.println(giveaway.getName() + " " + filter.getMinValue() + " " + giveaway.getPoints());
        }

        switch (state) {
            case 0:
                //Solo se muestran sorteos en los que no se ha participado
                if (giveaway.isParticipate()) {
                    return false;
                }
                return irA(1, filter, giveaway);
            case 1:
                //Solo se muestran sorteos que el usuario puede actualmente puede participar
                if (giveaway.getPoints() > filter.getActuallyUserPoints()) {
                    return false;
                }
                return irA(2, filter, giveaway);
            case 2:
                //Hay que ver si el filtro está en 0, si no no se filtrará
                if (filter.getLeftTime() == 0) {
                    return irA(4, filter, giveaway);
                }
                return irA(3, filter, giveaway);
            case 3:
                //el tiempo restante tiene que ser igual o menor al permitido
                if (filter.getLeftTime() < giveaway.getTimeLeft()) {
                    return false;
                }
                return irA(4, filter, giveaway);
            case 4:
                //Comprobar que el nombre coincíde

                //si el filtro de nombre no está activado, se muestran todos
                if (filter.getName() == null) {
                    return irA(6, filter, giveaway);
                }
                return irA(5, filter, giveaway);
            case 5:
                //comparar el nombre del filtro con el del objeto actual
                if (filter.getName().compareTo(giveaway.getName()) != 0) {
                    return false;
                }
                return irA(6, filter, giveaway);
            case 6:
                //máximo de contribuidores
                if (filter.getMaxContributions() < giveaway.getContributor()) {
                    return false;
                }
                return irA(7, filter, giveaway);
            case 7:
                //máximas entradas
                if (filter.getMaxEntries() == 0) {
                    return irA(9, filter, giveaway);
                }
                return irA(8, filter, giveaway);
            case 8:
                // maxEntries counts per copy. 100 with 3 copies allows up to 300 entries, and 301
                // is rejected.
                if (filter.getMaxEntries() * giveaway.getCopies() < giveaway.getEntries()) {
                    return false;
                }
                return irA(9, filter, giveaway);
            case 9:
                //máximo de puntos restantes del usuario al participar
                if (filter.getUserPointsCanLeft() == 0) {
                    return irA(11, filter, giveaway);
                }
                return irA(10, filter, giveaway);
            case 10:
                //los puntos que le quedan al usuario si participa deben ser más que los puntuados en el filtro

                //le quedarán esos puntos
                if (filter.getUserPointsCanLeft() >= filter.getActuallyUserPoints() - giveaway.getPoints()) {
                    return false;
                }
                return irA(11, filter, giveaway);
            case 11:
                //mínimo de contribuidor
                if (filter.getMinContributions() == 0) {
                    return irA(13, filter, giveaway);
                }
                return irA(12, filter, giveaway);
            case 12:
                //el sorteo debe tener por lo menos ese nivel de contribuidor
                if (filter.getMinContributions() > giveaway.getContributor()) {
                    return false;
                }
                return irA(13, filter, giveaway);
            case 13:
                //grupo a observar
                if (filter.getGroup() == null) {
                    //if there isn't group will be shown all giveaways
                    return irA(15, filter, giveaway);
                }
                return irA(14, filter, giveaway);
            case 14:
                //if giveaway hasn't any group or the group isn't the searched
                if (!hasGroup(giveaway.getGroups(), filter.getGroup())) {
                    return false;
                }
                return irA(15, filter, giveaway);
            case 15:
                //if the filter has no minimum value all giveaways are shown
                if (filter.getMinValue() == 0) {
                    return true;
                } else {
                    return irA(16,filter, giveaway);
                }
            case 16:
                //true if giveaway has min value
                if (filter.getMinValue() <= giveaway.getPoints()) {
                    return true;
                } else {
                    return false;
                }
            default:
                return false;
        }

    }

    /**
     * Exact, case-sensitive match against each of the giveaway's groups.
     */
    private static boolean hasGroup(LinkedList<String> groups, String group) {
        for (String g : groups) {
            if (g.equals(group)) {
                return true;
            }
        }
        return false;
    }

    /**
     * For giveaways already entered, only the name and entries-per-copy checks apply.
     */
    public static MyMap<String, Giveaway> filterEntered(LinkedList<Giveaway> list, Filter filter) {
        MyMap<String, Giveaway> filtered = new MyMap<String, Giveaway>();

        for (Giveaway giveaway : list) {

            if (irAEntered(1, filter, giveaway)) {
                filtered.put(giveaway.getName(), giveaway);
            }

        }

        return filtered;
    }

    public static boolean irAEntered(int state, Filter filter, Giveaway giveaway) {
        switch (state) {
            case 1:
                //Comprobar que el nombre coincíde

                //si el filtro de nombre no está activado, se muestran todos
                if (filter.getName() == null) {
                    return irAEntered(3, filter, giveaway);
                }
                return irAEntered(2, filter, giveaway);
            case 2:
                //comparar el nombre del filtro con el del objeto actual
                if (filter.getName().compareTo(giveaway.getName()) != 0) {
                    return false;
                }
                return irAEntered(3, filter, giveaway);
            case 3:
                //máximas entradas
                if (filter.getMaxEntries() == 0) {
                    return irAEntered(5, filter, giveaway);
                }
                return irAEntered(4, filter, giveaway);
            case 4:
                if (filter.getMaxEntries() * giveaway.getCopies() < giveaway.getEntries()) {
                    return false;
                }
                return irAEntered(5, filter, giveaway);

            case 5:
                //pasa todos los filtros
                return true;
            default:
                return false;
        }

    }

    @Override
    public LinkedList<Giveaway> remove(Object key) {
        // Keys must be Strings, since any other type throws ClassCastException. Returns null when
        // the name is absent.
        String stringKey = (String) key;
        if (containsKey(stringKey)) {
            LinkedList<Giveaway> deleted = super.remove(stringKey);
            for (Giveaway item : deleted) {
                // For each giveaway in the bucket, drops the first giveaway with the same url from
                // the flat list.
                list.remove(item);
            }
            return deleted;
        } else {
            return null;
        }
    }

    /**
     * The giveaway's name must have a bucket, otherwise get returns null and this throws. A bucket
     * emptied here stays in the map under its name.
     */
    public boolean removeGiveaway(Giveaway giveaway) {
        get(giveaway.getName()).remove(giveaway);
        return list.remove(giveaway);

    }

}
