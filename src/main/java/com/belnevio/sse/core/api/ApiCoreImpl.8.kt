package com.belnevio.sse.core.api

import android.content.pm.PackageManager
import com.belnevio.MalwareCategory
import com.belnevio.sse.core.MMECore
import com.belnevio.sse.ext.bio
import com.belnevio.sse.models.MalwareSigFile
import com.belnevio.sse.models.SignatureData

internal class ApiCoreImpl : IApiCore {

    private suspend fun storeSigList(data: SignatureData) {
        when (data.type) {
            "malware" -> {
                val malwareElement = try {
                    // The "apps" array may sit in either of the first two entries. A payload with
                    // only one entry and no "apps" in it throws an index error, which the generic
                    // catch turns into null.
                    data.entry[0].asJsonObject.get("apps") ?: data.entry[1].asJsonObject.get("apps")
                } catch (e: PackageManager.NameNotFoundException) {
                    null
                } catch (e: Exception) {
                    e.bio()
                    null
                }
                val dexAppsElement = try {
                    data.entry[1].asJsonObject.get("dexApps") ?: data.entry[0].asJsonObject.get("dexApps")
                } catch (e: PackageManager.NameNotFoundException) {
                    null
                } catch (e: Exception) {
                    e.bio()
                    null
                }

                val sigListMap = mutableMapOf<String, MutableList<MalwareCategory>>()
                val malwareArray = malwareElement?.asJsonArray
                if (malwareArray != null) {
                    for (malwareElementItem in malwareArray) {
                        // Each item is a single-pair object mapping an app name to its signature.
                        val entry = malwareElementItem.asJsonObject.entrySet().iterator().next()
                        val key = entry.key
                        val sig = entry.value.asString
                        if (sigListMap.containsKey(key)) {
                            sigListMap[key]?.get(0)?.let { category ->
                                category.sigList.add(sig)
                                // Writing the same single-item list back again changes nothing,
                                // since the category was already mutated in place, so each name
                                // keeps one MalwareCategory.
                                sigListMap[key] = mutableListOf(category)
                            }
                        } else {
                            // The first sighting of an app name creates its category with empty
                            // strings for the other two fields and an empty dex list. A later
                            // "dexApps" item with the same name then fills in that dex list.
                            sigListMap[key] = mutableListOf(MalwareCategory(key, "", "", mutableListOf(sig), ArrayList()))
                        }
                    }
                }

                val dexArray = dexAppsElement?.asJsonArray
                if (dexArray != null) {
                    for (dexElementItem in dexArray) {
                        // "dexApps" is looked up in entry 1 first, which is the reverse of the
                        // order used for "apps".
                        val entry = dexElementItem.asJsonObject.entrySet().iterator().next()
                        val key = entry.key
                        val sig = entry.value.asString
                        if (sigListMap.containsKey(key)) {
                            sigListMap[key]?.get(0)?.let { category ->
                                category.dexSigList.add(sig)
                                sigListMap[key] = mutableListOf(category)
                            }
                        } else {
                            sigListMap[key] = mutableListOf(MalwareCategory(key, "", "", ArrayList(), mutableListOf(sig)))
                        }
                    }
                }
                // The version keys are written before the sig file. If serializing or putSigfile
                // fails, the stored versions will already claim the new list.
                MMECore.getInstance().storage.putPlainText("malwareV1", "malwareV1")
                MMECore.getInstance().storage.putPlainText("mwSigListVersion", data.version)
                MMECore.getInstance().storage.putPlainText("remoteMwSigVersion", data.version)
                val sigFile = MalwareSigFile(data.version, sigListMap)
                val sigFileJson = MMECore.getInstance().serializer.serialize(sigFile, MalwareSigFile::class.java)
                MMECore.getInstance().storage.putSigfile("mwSigList", sigFileJson)
            }
            "malwareV2" -> {
                val applicationsElement = try {
                    data.entry[0].asJsonObject.get("applications")
                } catch (e: PackageManager.NameNotFoundException) {
                    null
                } catch (e: Exception) {
                    e.bio()
                    null
                }
                if (applicationsElement != null) {
                    val serializer = MMECore.getInstance().serializer
                    val resultJson = applicationsElement.toString()
                    val malwareCategories = serializer.deserialize(resultJson, Array<MalwareCategory>::class.java)
                    val sigListMap = mutableMapOf<String, MutableList<MalwareCategory>>()
                    // In the V2 format, several categories may share a name. They are grouped
                    // under that name in arrival order rather than merged.
                    for (x in malwareCategories) {
                        if (sigListMap.containsKey(x.name)) {
                            sigListMap[x.name]?.add(x)
                        } else {
                            sigListMap[x.name] = mutableListOf(x)
                        }
                    }
                    // Unlike the "malware" branch, this branch does not write the "malwareV1"
                    // marker. If "applications" is absent, nothing is stored and the previously
                    // saved versions and sig file stay as they were.
                    MMECore.getInstance().storage.putPlainText("mwSigListVersion", data.version)
                    MMECore.getInstance().storage.putPlainText("remoteMwSigVersion", data.version)
                    val sigFile = MalwareSigFile(data.version, sigListMap)
                    val sigFileJson = MMECore.getInstance().serializer.serialize(sigFile, MalwareSigFile::class.java)
                    MMECore.getInstance().storage.putSigfile("mwSigList", sigFileJson)
                }
            }
            "root" -> {
                // The whole SignatureData, including its version and type, is stored as the root
                // sig list, without any unpacking.
                val resultJson = MMECore.getInstance().serializer.serialize(data, SignatureData::class.java)
                MMECore.getInstance().storage.putPlainText("rootSigListVersion", data.version)
                MMECore.getInstance().storage.putPlainText("remoteRootSigVersion", data.version)
                MMECore.getInstance().storage.putSigfile("rootSigList", resultJson)
            }
            "log_config" -> {
                // The entries are joined with ", " (the joinToString default). Each entry must be
                // a JSON primitive, because asString throws on an object or array.
                val logConfigList = data.entry.joinToString { it.asString }
                MMECore.getInstance().storage.putPlainText("logConfigListVersion", data.version)
                MMECore.getInstance().storage.putPlainText("remoteLogConfigVersion", data.version)
                MMECore.getInstance().storage.putPlainText("logConfigListVersion", data.version)
                MMECore.getInstance().storage.putPlainText("remoteLogConfigVersion", data.version)
                MMECore.getInstance().storage.putSigfile("logConfigList", logConfigList)
            }
        }
    }

}
