package com.belnevio.sse.core.api

import com.belnevio.MalwareCategory
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.models.DeltaResponse
import com.belnevio.sse.models.MalwareSigFile
import com.belnevio.sse.models.Response

class ApiCoreImpl : IApiCore {

    companion object

    // Applies a delta response to the stored malware signature list and returns the new version map.
    private suspend fun handleDeltaResponse(obj: Response.Obj) : Map<String,String>
    {
        val deltaResponse = MMECore.instance.serializer.deserialize(obj.data.toString(), DeltaResponse::class.java)

        // A missing type falls back to "malware", and "malwareV2" is renamed, so both yield the
        // key "malware".
        val type = deltaResponse.type?.replace("malwareV2", "malware") ?: "malware" //Backend type is "malwareV2"

        // The result always holds this single entry, type to currentVersion, and every return path
        // hands it back.
        val resultMap = mutableMapOf(type to deltaResponse.currentVersion)
        // Equal versions mean the delta carries no change, so storage is left untouched.
        if (deltaResponse.previousVersion == deltaResponse.currentVersion)
            return resultMap as Map<String, String>

        val secureStorage = MMECore.instance.storage
        // With no stored list there is nothing to patch, so only the version map is returned.
        val sigFileStr = secureStorage.getSigfile("mwSigList")
            ?: return resultMap as Map<String, String>
        val sigFile = MMECore.instance.serializer.deserialize(sigFileStr, MalwareSigFile::class.java)
        val malwareMap = sigFile.malwareMap

        // All deletions run before any additions, so an entry removed and re-added in the same
        // delta ends up present.
        deltaResponse.groupDeltas.applications?.deletions?.forEach { cat ->
            val newCatList = malwareMap[cat.name]?.filter { mwInfo -> cat != mwInfo }
            // A category whose list ends up empty is dropped from the map instead of being kept as
            // an empty entry.
            if (newCatList.isNullOrEmpty()) malwareMap.remove(cat.name)
            else malwareMap[cat.name] = newCatList.toMutableList()
        }
        deltaResponse.groupDeltas.apps?.deletions?.entries?.forEach { entry ->
            val sigList = malwareMap[entry.key] ?: return@forEach
            if (sigList.isEmpty()) malwareMap.remove(entry.key)
            else malwareMap[entry.key] = sigList.toMutableList()
        }
        deltaResponse.groupDeltas.dexApps?.deletions?.entries?.forEach { entry ->
            val sigList = malwareMap[entry.key] ?: return@forEach
            if (sigList.isEmpty()) malwareMap.remove(entry.key)
            else malwareMap[entry.key] = sigList.toMutableList()
        }

        deltaResponse.groupDeltas.applications?.additions?.forEach { newCat ->
            if (malwareMap.containsKey(newCat.name)) {
                // The equality check keeps an identical category from being listed twice under one
                // name.
                if (malwareMap[newCat.name]?.contains(newCat) == false)
                    malwareMap[newCat.name]?.add(newCat)
            }
            else malwareMap[newCat.name] = mutableListOf(newCat)
        }
        deltaResponse.groupDeltas.apps?.additions?.forEach { newInfo ->
            val mwInfo = MalwareCategory(newInfo.key, "",
                "", newInfo.value.toMutableList(), mutableListOf())

            // If key doesn't exist as category name, add sig as category entry
            if (!malwareMap.containsKey(newInfo.key)) { //non-inclusive
                malwareMap[newInfo.key] = mutableListOf(mwInfo)
            } else { //Key exists as a category name
                // if old category doesn't contain the new sigInfo (contains name match),
                // add new sigInfo as entry to existing list
                if (malwareMap[newInfo.key]?.none { category ->
                        category.sigList.any { sig -> newInfo.value.contains(sig) }
                    } == true
                ) {
                    // The entry is appended only when no existing category under this key shares
                    // any of its signatures.
                    malwareMap[newInfo.key]?.add(mwInfo)
                }
            }
        }
        //TODO Verify dexApps deltas works as expected
        deltaResponse.groupDeltas.dexApps?.additions?.forEach { newInfo ->
            val mwInfo = MalwareCategory(newInfo.key, "",
                "",  mutableListOf(), newInfo.value.toMutableList())

            // If key doesn't exist as category name, add sig as category entry
            if (!malwareMap.containsKey(newInfo.key)) { //non-inclusive
                malwareMap[newInfo.key] = mutableListOf(mwInfo)
            } else { //Key exists as a category name
                // if old category doesn't contain the new sigInfo (contains name match),
                // add new sigInfo as entry to existing list
                if (malwareMap[newInfo.key]?.none { category ->
                        category.dexSigList.any { sig -> newInfo.value.contains(sig) }
                    } == true
                ) {
                    // This uses the same rule as the app additions, but it compares dexSigList
                    // instead of sigList.
                    malwareMap[newInfo.key]?.add(mwInfo)
                }
            }
        }
        // The version is updated only after every delta has been applied. The list is written
        // first, then the plain-text version.
        sigFile.version = deltaResponse.currentVersion
        MMECore.instance.storage.putSigfile("mwSigList",
            MMECore.instance.serializer.serialize(sigFile, MalwareSigFile::class.java))
        MMECore.instance.storage.putPlainText("mwSigListVersion",
            sigFile.version)

        return resultMap as Map<String, String>
    }

}
